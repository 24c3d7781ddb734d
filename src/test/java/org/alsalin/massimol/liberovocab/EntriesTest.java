/*
 * Exercises the file screen's entry browser, collections of entries, saving and mistake
 * statistics, always against a fresh copy of words.kvtml in a temporary folder. Each test acts as
 * a user would. A click queues an intent, Screens.next starts the activity it names, and
 * Screens.idle lets pending work run before any view is read. The VocabTestsTest helpers drive the
 * collection dialogs and answer the writing tests. setUp clears the static state in Config and the
 * statistics helper first, so collections, ticks and mistakes from one test never reach the next.
 */
package org.alsalin.massimol.liberovocab;

import static org.alsalin.massimol.liberovocab.VocabTestsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.alsalin.massimol.liberovocab.activities.FilterActivity;
import org.alsalin.massimol.liberovocab.activities.VocabFileActivity;
import org.alsalin.massimol.liberovocab.activities.test_types.WritingActivity;
import org.alsalin.massimol.liberovocab.dialogs.CollectionBrowserDialog;
import org.alsalin.massimol.liberovocab.dialogs.EntryBrowserDialog;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntriesTest
{
    /**
     * A new folder for each test, deleted afterwards, so saving the file only ever rewrites this
     * test's copy.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The copy the screen opened; savedFileKeepsCollectionsTicksAndGrades reopens it to read back
     * what was written.
     */
    private File mFile;
    private VocabFileActivity mScreen;

    @Before
    public void setUp() throws Exception
    {
        // Must run before openFile, which loads the file into Config.lastData.
        Screens.reset();
        mFile = Screens.copySample(tmp.getRoot(), "words.kvtml");
        mScreen = Screens.openFile(mFile);
    }

    /**
     * Opens the entry browser and types filter into its box; the 100 ms idle gives the list time
     * to refresh before its rows are read.
     */
    private EntryBrowserDialog browse(String filter) throws Exception
    {
        mScreen.findViewById(R.id.button_browse).performClick();
        EntryBrowserDialog browser = Screens.next(mScreen);
        ((EditText) browser.findViewById(R.id.text_filter)).setText(filter);
        Screens.idle(100);
        return browser;
    }

    /**
     * Row texts of the browser's list, in the order shown.
     */
    private static List<String> entries(EntryBrowserDialog browser)
    {
        return rows((ListView) browser.findViewById(android.R.id.list), R.id.rowtext);
    }

    /**
     * Filters the browser, then saves the listed entries as a collection called name through the
     * browser's save option and its collection dialog.
     */
    private void saveEntries(String filter, String name) throws Exception
    {
        EntryBrowserDialog browser = browse(filter);
        ActivityController<CollectionBrowserDialog> c = collections(browser, R.id.option_save_collection_of_entries);
        pick(c.get(), -1, name, R.id.button_ok);
        result(browser, c);
    }

    /**
     * The lesson screen reached from the file screen's Q&A button.
     */
    private FilterActivity lessons() throws Exception
    {
        mScreen.findViewById(R.id.button_qna).performClick();
        return Screens.next(mScreen);
    }

    @Test
    public void browseListsTheEntriesSortedAndFiltersByTheirStart() throws Exception
    {
        EntryBrowserDialog browser = browse("");
        // An empty filter matches all eight entries, and they come back in alphabetical order.
        assertEquals(Arrays.asList("book", "cake", "camera", "car", "cat", "dog", "house", "water"), entries(browser));
        ((EditText) browser.findViewById(R.id.text_filter)).setText("ca");
        Screens.idle(100);
        // "ca" keeps only the entries that start with it, and the results label counts the same
        // four rows.
        assertEquals(Arrays.asList("cake", "camera", "car", "cat"), entries(browser));
        assertEquals("Results: 4", text(browser, R.id.text_results_num));
    }

    @Test
    public void collectionOfEntriesFromTheBrowserIsPractisedAndRenamed() throws Exception
    {
        saveEntries("ca", "Ca words");
        FilterActivity filter = lessons();
        ActivityController<CollectionBrowserDialog> c = collections(filter, R.id.option_practice_collection_of_entries);
        pick(c.get(), 0, null, R.id.button_ok);
        result(filter, c);
        WritingActivity test = Screens.next(filter);
        // "1/4" shows that the test covers exactly the four saved entries.
        assertEquals("1/4", title(test));
        Set<String> asked = new HashSet<String>();
        // Every answer below is correct, so each question is asked once. Four distinct questions
        // in the set means no entry came twice.
        for (int i = 0; i < 4; i++)
        {
            asked.add(text(test, R.id.text_question));
            // The stored answer for the question is written back, so the test moves on to the next
            // one.
            write(test, answer(text(test, R.id.text_question)).text);
        }
        assertEquals(new HashSet<String>(Arrays.asList("cake", "camera", "car", "cat")), asked);

        c = collections(filter, R.id.option_modify_collection_of_entries);
        pick(c.get(), 0, "C words", R.id.button_ok);
        assertEquals(Arrays.asList("C words"), rows((ListView) c.get().findViewById(android.R.id.list), R.id.rowtext_1));
        // Renaming keeps the collection's entry ids, still in the order the filter listed cake,
        // camera, car and cat.
        assertEquals(Arrays.asList("4", "7", "1", "0"), Config.lastData.getCollectionOfEntries("C words").idOfEntries);
    }

    @Test
    public void savedFileKeepsCollectionsTicksAndGrades() throws Exception
    {
        saveEntries("ca", "Ca words");
        FilterActivity filter = lessons();
        tick(filter, 2).performClick();
        // Saves the ticked lessons as the lesson collection "All".
        pick(collections(filter, R.id.option_save_collection_of_lessons).get(), -1, "All", R.id.button_ok);
        WritingActivity test = start(filter);
        String question = text(test, R.id.text_question);
        int errors = answer(question).grade.errorCount;
        // "?" is a wrong answer, so it records one mistake for this question before the file is
        // saved.
        write(test, "?");
        shadowOf(mScreen).clickMenuItem(R.id.option_save_file);
        assertEquals("File saved", ShadowToast.getTextOfLatestToast());

        // Reopening parses the saved file into Config.lastData, so the checks below read only what
        // was written to disk.
        Screens.openFile(mFile);
        Kvtml data = Config.lastData;
        assertEquals(Arrays.asList("4", "7", "1", "0"), data.getCollectionOfEntries("Ca words").idOfEntries);
        String all = data.getCollectionOfLessons("All").id;
        for (String lesson : new String[] { "0", "1" })
        {
            assertTrue(data.lessons.get(lesson).inpractice);
            assertEquals(Arrays.asList(all), data.lessons.get(lesson).idOfCollectionsOfLessons);
        }
        // The one wrong answer raised the error count by exactly one and left the grade at 1.
        assertEquals(errors + 1, answer(question).grade.errorCount);
        assertEquals(1, answer(question).grade.currentGrade);
    }

    @Test
    public void statisticsListTheMostMistakenFirstUntilReset() throws Exception
    {
        WritingActivity test = start(lessons());
        View stats = mScreen.findViewById(R.id.button_statistics);
        Map<String, Integer> mistakes = new HashMap<String, Integer>();
        String most = null;
        // Keeps answering wrongly until a question comes round a second time. That question is
        // then the only one with two mistakes and becomes most.
        while (most == null)
        {
            String question = text(test, R.id.text_question);
            mistakes.put(question, mistakes.containsKey(question) ? 2 : 1);
            if (mistakes.get(question) == 2)
                most = question;
            write(test, "?");
        }
        // The focus change makes the screen refresh the statistics button, which appears once
        // mistakes are recorded.
        mScreen.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, stats.getVisibility());
        stats.performClick();
        List<String> listed = entries(Screens.<EntryBrowserDialog>next(mScreen));
        assertEquals(most, listed.get(0));
        // Every question answered wrongly is listed, and nothing else is.
        assertEquals(mistakes.keySet(), new HashSet<String>(listed));

        shadowOf(mScreen).clickMenuItem(R.id.option_reset_file_stats);
        // Confirms the reset. After the next focus refresh there are no statistics, so the button
        // is hidden.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        mScreen.onWindowFocusChanged(true);
        assertEquals(View.GONE, stats.getVisibility());
    }
}
