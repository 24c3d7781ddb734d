/*
 * Drives the main menu and the screens it starts: the file picker, the recent files list, the
 * first-start dialogs, the menu texts and quitting. Robolectric does not deliver the results of
 * started activities itself. So the tests keep each request intent, run the started screen with
 * Screens.next, and hand its result intent back with receiveResult. The static helpers here (menu,
 * rows, pick, text, yes) are also used by SettingsTest. The file tests build folders under the
 * emulated external storage root, which is where the file picker starts.
 */
package org.alsalin.massimol.liberovocab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.alsalin.massimol.liberovocab.activities.MainMenuActivity;
import org.alsalin.massimol.liberovocab.dialogs.FileCopyDialog;
import org.alsalin.massimol.liberovocab.dialogs.FileOpenDialog;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
    /**
     * A fresh folder for each test, used by the recent-files test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * External storage root; the file picker lists it first and the copy dialog offers its
     * folders.
     */
    private File mRoot;

    @Before
    public void setUp() throws Exception
    {
        Screens.reset();
        mRoot = Environment.getExternalStorageDirectory();
    }

    /** The main menu as the launcher starts it; a returning user has started it once before. */
    static MainMenuActivity menu(boolean returning) throws Exception
    {
        // A returning user is made by starting the menu once and dropping the screen that the
        // first start opens. The second start then sees that it has run before.
        if (returning)
            shadowOf(menu(false)).getNextStartedActivity();
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Runs what the menu's setup posted to the main thread before the test looks at it.
        Screens.idle(0);
        return main;
    }

    /**
     * Builds each row from the adapter rather than reading the visible children, so every row
     * counts. When a row has a second text, such as the path in the recent list, it is appended
     * after a space.
     */
    static List<String> rows(Activity a)
    {
        ListView list = a.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.rowtext)).getText().toString();
            TextView second = row.findViewById(R.id.rowtext2);
            rows.add(second == null ? text : text + " " + second.getText());
        }
        return rows;
    }

    /**
     * Clicks the row at position as a user's tap would, firing the list's item listener.
     */
    static void pick(Activity a, int position)
    {
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(position);
    }

    static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the activity's queue and gives its short class name, or
     * null if nothing was started.
     */
    static String started(Activity a)
    {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** Presses Yes (the positive button) of a dialog; its click arrives through the main looper. */
    static void yes(Dialog d) throws Exception
    {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One pass of the main looper delivers the click posted by the button.
        Screens.idle(0);
    }

    /**
     * Throws ClassCastException if the background is not a plain ColorDrawable.
     */
    private static int colour(View v)
    {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * The words folder holds two kvtml files, one with an upper-case extension, and a .txt file.
     * gone is empty, and the root holds one more kvtml file.
     */
    @Test
    public void openFileListsFoldersFirstAndOpensThePickedFile() throws Exception
    {
        File words = new File(mRoot, "words");
        File gone = new File(mRoot, "gone");
        assertTrue(words.mkdirs() && gone.mkdir());
        File a = Screens.copySample(words, "a.kvtml");
        Screens.copySample(words, "b.KVTML");
        Screens.copySample(mRoot, "a.kvtml");
        new File(words, "c.txt").createNewFile();
        MainMenuActivity main = menu(true);
        main.findViewById(R.id.button_open_file).performClick();
        // Peeked, not taken, so the same intent can be named as the request when the result is
        // handed back, after Screens.next consumes it.
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity open = Screens.next(main);
        // Folders come first. words shows (2) because both kvtml files count whatever the case of
        // the extension, and c.txt is left out. The empty gone has no count.
        assertEquals(Arrays.asList("gone/", "words (2)/", "a.kvtml"), rows(open));

        // Root reads a folder whatever setReadable says; a folder removed after listing is refused too.
        assertTrue(gone.delete());
        pick(open, 0);
        assertEquals("This folder cannot be read", ShadowToast.getTextOfLatestToast());
        // Row 1 is words; entering it lists only its two kvtml files.
        pick(open, 1);
        assertEquals(Arrays.asList("a.kvtml", "b.KVTML"), rows(open));
        open.findViewById(R.id.go_to_parent_directory).performClick();
        assertEquals(mRoot.getPath(), text(open, R.id.currentPath));
        // After going up, gone is no longer listed, so row 0 is words. The second pick takes
        // a.kvtml inside it, which is the file a.
        pick(open, 0);
        pick(open, 0);
        assertTrue(open.isFinishing());
        // Passes the picker's result intent back to the menu by hand, which then starts the file
        // screen on a.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(open).getResultIntent());
        assertEquals(".activities.VocabFileActivity", started(main));
        assertEquals(a.getAbsolutePath(), Config.recentFilesList[0]);

        // With scanning off, the picker reopens in the last folder and shows folders without a
        // file count.
        Config.scanDirectories = false;
        main.findViewById(R.id.button_open_file).performClick();
        FileOpenDialog again = Screens.next(main);
        assertEquals(words.getPath(), text(again, R.id.currentPath));
        again.findViewById(R.id.go_to_parent_directory).performClick();
        assertEquals(Arrays.asList("words/", "a.kvtml"), rows(again));
        View up = again.findViewById(R.id.go_to_parent_directory);
        // Climbs until the up button hides, with 40 steps as a bound so a button that never hides
        // cannot loop forever.
        for (int i = 0; i < 40 && up.getVisibility() == View.VISIBLE; i++)
            up.performClick();
        assertEquals("/", text(again, R.id.currentPath));
        // Calling the handler directly at the root leaves the path at "/".
        again.onGoUpClick(up);
        assertEquals("/", text(again, R.id.currentPath));
    }

    @Test
    public void recentFilesOpenMoveToFrontAndClear() throws Exception
    {
        File a = Screens.copySample(tmp.getRoot(), "a.kvtml");
        File b = Screens.copySample(tmp.getRoot(), "b.kvtml");
        MainMenuActivity main = menu(true);
        View recent = main.findViewById(R.id.button_open_recent_file);
        // After the reset the recent list is empty, so its button starts hidden.
        assertEquals(View.GONE, recent.getVisibility());
        for (File f : new File[] { a, b })
        {
            main.findViewById(R.id.button_open_file).performClick();
            // Hands the menu a path as if the picker had returned it, skipping the picker screen.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
            assertEquals(".activities.VocabFileActivity", started(main));
        }
        // The focus change refreshes the menu; the recent button shows now that two files have
        // been opened.
        main.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, recent.getVisibility());
        ViewGroup buttons = main.findViewById(R.id.menu_layout);
        // The buttons' backgrounds run as a gradient: the first uses the start colour, the fourth
        // the end colour, and the two between differ.
        assertEquals(ContextCompat.getColor(main, R.color.start_for_gradient), colour(buttons.getChildAt(0)));
        assertEquals(ContextCompat.getColor(main, R.color.end_for_gradient), colour(buttons.getChildAt(3)));
        assertNotEquals(colour(buttons.getChildAt(1)), colour(buttons.getChildAt(2)));

        recent.performClick();
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity list = Screens.next(main);
        // Newest first: b was opened last, so it leads.
        assertEquals(Arrays.asList("b.kvtml " + b.getPath(), "a.kvtml " + a.getPath()), rows(list));
        pick(list, 1);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(".activities.VocabFileActivity", started(main));
        // Opening a moves it back to the front. Empty strings fill the unused slots of the list.
        assertEquals(Arrays.asList(a.getPath(), b.getPath(), ""), Arrays.asList(Config.recentFilesList).subList(0, 3));

        // A file deleted since it was opened is refused and leaves the list.
        assertTrue(b.delete());
        recent.performClick();
        request = shadowOf(main).peekNextStartedActivity();
        list = Screens.next(main);
        pick(list, 1);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // The file screen still starts, then reports the unreadable file, finishes and loads
        // nothing.
        Activity file = Screens.next(main);
        assertEquals(file.getString(R.string.error_unsupported_kvtml_format), ShadowToast.getTextOfLatestToast());
        assertTrue(file.isFinishing());
        assertNull(Config.lastData);
        // b is dropped, leaving a followed by empty slots.
        assertEquals(Arrays.asList(a.getPath(), ""), Arrays.asList(Config.recentFilesList).subList(0, 2));

        recent.performClick();
        list = Screens.next(main);
        shadowOf(list).clickMenuItem(R.id.menu_clear);
        // Confirming the clear empties the list and closes its screen; the menu hides the button
        // on its next refresh.
        yes(ShadowDialog.getLatestDialog());
        assertTrue(list.isFinishing());
        main.onWindowFocusChanged(true);
        assertEquals(View.GONE, recent.getVisibility());
    }

    /**
     * A first start shows the warning and sample-copy dialogs and opens the news screen.
     */
    @Test
    public void firstStartShowsWarningCopyAndNewsOnceAndCopiesTheSample() throws Exception
    {
        File target = new File(mRoot, "copy");
        assertTrue(target.mkdirs());
        MainMenuActivity main = menu(false);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        assertEquals("Files used in other programs", shadowOf((AlertDialog) shown.get(0)).getTitle());
        assertEquals("Copy sample files", shadowOf((AlertDialog) shown.get(1)).getTitle());
        Activity news = Screens.next(main);
        assertTrue(text(news, R.id.text).startsWith("v1.0"));

        // Confirming the copy dialog opens the folder chooser. Row 0 is copy, the only folder made
        // under the storage root here.
        yes(shown.get(1));
        Activity copy = Screens.next(main);
        assertEquals(FileCopyDialog.class, copy.getClass());
        pick(copy, 0);
        copy.findViewById(R.id.button_ok).performClick();
        assertEquals("Sample files copied to " + target.getPath(), ShadowToast.getTextOfLatestToast());
        // The copied sample must be byte-for-byte the same as the bundled asset.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/kvtml/sample.kvtml").toPath()),
                Files.readAllBytes(new File(target, "sample.kvtml").toPath()));
        assertTrue(copy.isFinishing());

        // A second start shows no new dialog and starts nothing, so each first-start item appears
        // only once.
        MainMenuActivity second = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(started(second));
    }

    @Test
    public void menuItemsShowTheirTextsAndOfferTheCopy() throws Exception
    {
        MainMenuActivity main = menu(true);
        int[] items = { R.id.option_manual, R.id.option_news, R.id.option_license, R.id.option_information };
        // Each menu item opens a text screen whose text contains the matching snippet at the same
        // index.
        String[] texts = { "Open a file", "v1.0", "no licence", "Version 1.0" };
        for (int i = 0; i < items.length; i++)
        {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            String shown = text(Screens.next(main), R.id.text);
            assertTrue(shown, shown.contains(texts[i]));
        }
        // The copy option asks first; Yes then starts the copy dialog.
        shadowOf(main).clickMenuItem(R.id.option_copy_kvtml_files);
        yes(ShadowDialog.getLatestDialog());
        assertEquals(".dialogs.FileCopyDialog", started(main));
    }

    @Test
    public void quitSavesTheSettingsAndExits() throws Exception
    {
        MainMenuActivity main = menu(true);
        // A changed value that quitting is expected to write to the preferences.
        Config.choiceNumber = 7;
        SecurityManager old = System.getSecurityManager();
        // Stands in for System.exit while the button runs. checkPermission allows everything, so
        // other checks and the later restore still pass. checkExit turns the exit into a
        // SecurityException that carries its status.
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission p) {}

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit " + status);
            }
        });
        try
        {
            main.findViewById(R.id.button_quit).performClick();
            // Reached only if the button returns without calling System.exit.
            fail();
        }
        catch (SecurityException e)
        {
            // The menu exits with status 0.
            assertEquals("exit 0", e.getMessage());
        }
        finally
        {
            // Puts back the earlier manager even when the assertion fails, so later tests can exit
            // normally.
            System.setSecurityManager(old);
        }
        // The setting was stored before the exit, since the exit stopped the click handler.
        assertEquals(7, Config.getPrefs().getInt("choiceNumber", 0));
    }
}
