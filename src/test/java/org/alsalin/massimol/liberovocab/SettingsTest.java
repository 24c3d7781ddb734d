/*
 * Tests the settings screen as the main menu opens it. Tests tap list entries to open their
 * dialogs, change values, confirm with Yes, then check the summaries and Config. leave ends the
 * screen and reloads Config from storage, so values that were never persisted show up as lost. The
 * recent-files, audio-folder and clearing tests also check how the changed settings affect other
 * screens.
 */
package org.alsalin.massimol.liberovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.alsalin.massimol.liberovocab.activities.MainMenuActivity;
import org.alsalin.massimol.liberovocab.activities.PreferencesActivity;
import org.alsalin.massimol.liberovocab.helpers.StatsOpenHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * A returning user's menu, so no first-start dialogs are showing.
     */
    private MainMenuActivity mMain;

    @Before
    public void setUp() throws Exception
    {
        Screens.reset();
        mMain = MainMenuTest.menu(true);
    }

    /** The settings screen as the main menu's Settings button opens it. */
    private ActivityController<PreferencesActivity> open() throws Exception
    {
        mMain.findViewById(R.id.button_settings).performClick();
        // Starts the settings screen from the intent the Settings button queued.
        ActivityController<PreferencesActivity> c = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup();
        Screens.idle(0);
        return c;
    }

    /** Leaves the settings screen and reloads the stored settings. */
    private static void leave(ActivityController<PreferencesActivity> c)
    {
        // Runs the screen through pause, stop and destroy, then reloads Config so the checks after
        // it see only stored values.
        c.pause().stop().destroy();
        Config.load(c.get());
    }

    private static Preference pref(Activity a, String key)
    {
        // The settings fragment is the one placed in the activity's content view.
        return ((PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** Taps the entry in the settings list; returns the dialog it opens. */
    private static Dialog tap(Activity a, String key) throws Exception
    {
        ListView list = a.findViewById(android.R.id.list);
        Preference p = pref(a, key);
        // Finds the row holding this exact Preference and clicks it. If no row matches, nothing
        // opens and the latest dialog is whatever was shown before.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == p)
                list.performItemClick(null, i, i);
        Screens.idle(0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void everyEntryIsShownWithItsSummary() throws Exception
    {
        Activity a = open().get();
        // Reads every key from the preferences XML, so a preference added there without a summary
        // fails this test.
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/xml/preferences.xml")), "UTF-8");
        Matcher key = Pattern.compile("android:key=\"(\\w+)\"").matcher(xml);
        int n = 0;
        for (; key.find(); n++)
        {
            Preference p = pref(a, key.group(1));
            assertNotNull(key.group(1), p);
            assertTrue(key.group(1), p.getSummary().length() > 0);
        }
        // The XML declares 25 keys.
        assertEquals(25, n);
        // Default summaries: 4 choices, 1000 ms delay, and Leitner intervals from 4 hours to 1
        // month.
        assertEquals("Current: 4", pref(a, "choiceNumber").getSummary());
        assertEquals("1000 ms", pref(a, "questionDelay").getSummary());
        assertEquals("4 hours", pref(a, "leitner1").getSummary());
        assertEquals("1 month", pref(a, "leitner6").getSummary());
        assertEquals("Folder of the .kvtml file", pref(a, "baseDirectoryForAudioFiles").getSummary());
    }

    @Test
    public void choiceNumberSetOnTheSeekBarIsKept() throws Exception
    {
        ActivityController<PreferencesActivity> c = open();
        // Progress 1 on the bar is stored as 3 choices.
        Dialog d = tap(c.get(), "choiceNumber");
        ((SeekBar) d.findViewById(R.id.seek_preference_bar)).setProgress(1);
        MainMenuTest.yes(d);
        assertEquals(3, Config.choiceNumber);
        assertEquals("Current: 3", pref(c.get(), "choiceNumber").getSummary());
        // Still 3 after reloading, so the value was persisted, not only held in Config.
        leave(c);
        assertEquals(3, Config.choiceNumber);
    }

    @Test
    public void intervalEditedWithTheButtonsIsKept() throws Exception
    {
        ActivityController<PreferencesActivity> c = open();
        // leitner1 starts at 4 hours, as everyThingIsShown checks.
        Dialog d = tap(c.get(), "leitner1");
        d.findViewById(R.id.interval_months_up).performClick();
        d.findViewById(R.id.interval_days_up).performClick();
        // One months-up and two days-up clicks give 1 month and 2 days. The typed 3 below then
        // replaces the days and the emptied hours stay 4.
        d.findViewById(R.id.interval_days_up).performClick();
        // An emptied box keeps its part; a typed number counts.
        ((EditText) d.findViewById(R.id.interval_hours_text)).setText("");
        ((EditText) d.findViewById(R.id.interval_days_text)).setText("3");
        MainMenuTest.yes(d);
        assertEquals("1 month, 3 days, 4 hours", pref(c.get(), "leitner1").getSummary());
        // Stored as months:days:hours, each in two digits.
        assertEquals("01:03:04", Config.practiceIntervals[0]);
        leave(c);
        assertEquals("01:03:04", Config.practiceIntervals[0]);
        // A newly opened settings screen reads the stored value back.
        assertEquals("1 month, 3 days, 4 hours", pref(open().get(), "leitner1").getSummary());
    }

    @Test
    public void maxRecentFilesNumTwoKeepsTwoFiles() throws Exception
    {
        ActivityController<PreferencesActivity> c = open();
        // Progress 1 sets the recent-files limit to two.
        Dialog d = tap(c.get(), "maxRecentFilesNum");
        ((SeekBar) d.findViewById(R.id.seek_preference_bar)).setProgress(1);
        MainMenuTest.yes(d);
        leave(c);
        for (String name : new String[] { "a.kvtml", "b.kvtml", "c.kvtml" })
        {
            mMain.findViewById(R.id.button_open_file).performClick();
            shadowOf(mMain).receiveResult(shadowOf(mMain).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("path", "/x/" + name));
        }
        mMain.findViewById(R.id.button_open_recent_file).performClick();
        // With three paths opened, only the two newest stay, newest first, and /x/a.kvtml is
        // dropped.
        assertEquals(Arrays.asList("c.kvtml /x/c.kvtml", "b.kvtml /x/b.kvtml"), MainMenuTest.rows(Screens.next(mMain)));
    }

    @Test
    public void otherFolderPickedIsStoredAndShown() throws Exception
    {
        // sounds is the only folder made under the storage root, so it is row 0 in the folder
        // chooser.
        File sounds = new File(Environment.getExternalStorageDirectory(), "sounds");
        assertTrue(sounds.mkdirs());
        ActivityController<PreferencesActivity> c = open();
        // Yes in the audio-folder dialog starts the folder chooser.
        MainMenuTest.yes(tap(c.get(), "baseDirectoryForAudioFiles"));
        // Pauses the settings screen as the chooser comes to the front; resume below refreshes its
        // summary.
        c.pause();
        Activity picker = Screens.next(c.get());
        MainMenuTest.pick(picker, 0);
        picker.findViewById(R.id.button_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(sounds.getPath(), Config.getBaseDirectoryForAudioFilesValue());
        // The choice is stored both as the current value and as the remembered other path.
        assertEquals(sounds.getPath(), Config.getBaseDirectoryForAudioFilesOtherPath());
        c.resume();
        assertEquals("Other folder\n\n" + sounds.getPath(), pref(c.get(), "baseDirectoryForAudioFiles").getSummary());
    }

    @Test
    public void clearStatisticsCacheAndSettings() throws Exception
    {
        // Records one mistake so there are statistics to clear and the clear entry starts enabled.
        StatsOpenHelper.getInstance(mMain, 1).addMistake("sample.kvtml", "0", "1");
        File cached = new File(mMain.getCacheDir(), "dir/file");
        // A file in a subfolder shows that clearing the cache removes nested folders too.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        Config.questionDelay = 3000;
        Config.setBaseDirectoryForAudioFilesValue("storage_root");
        ActivityController<PreferencesActivity> c = open();
        Activity a = c.get();
        assertTrue(pref(a, "clearStats").isEnabled());
        MainMenuTest.yes(tap(a, "clearStats"));
        // With the statistics gone, the entry disables itself.
        assertFalse(pref(a, "clearStats").isEnabled());
        MainMenuTest.yes(tap(a, "clearCache"));
        assertEquals(0, mMain.getCacheDir().list().length);
        MainMenuTest.yes(tap(a, "clearSettings"));
        leave(c);
        // Clearing settings restores the defaults: 1000 ms, and kvtml_folder in place of
        // storage_root.
        assertEquals(1000, Config.questionDelay);
        assertEquals("kvtml_folder", Config.getBaseDirectoryForAudioFilesValue());
    }
}
