/*
 * Exercises the app's test screens (multiple choice, writing, flashcards, learning), the lesson
 * filter with its saved collections, the finish and leave dialogs, question building and due
 * dates, each on a fresh copy of words.kvtml. A test opens the file through open, reaches the
 * lesson screen through filter and starts the chosen test with start. The static helpers read
 * views, look up the expected answer in Config.lastData and press buttons or dialog buttons. Many
 * assertions depend on shared static state: Config fields changed between steps, and the latest
 * toast or dialog recorded by Robolectric.
 */
package org.alsalin.massimol.liberovocab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.alsalin.massimol.liberovocab.activities.FilterActivity;
import org.alsalin.massimol.liberovocab.activities.VocabFileActivity;
import org.alsalin.massimol.liberovocab.activities.test_types.FlashcardActivity;
import org.alsalin.massimol.liberovocab.activities.test_types.MultipleChoiceActivity;
import org.alsalin.massimol.liberovocab.activities.test_types.TestActivity;
import org.alsalin.massimol.liberovocab.activities.test_types.WritingActivity;
import org.alsalin.massimol.liberovocab.dialogs.CollectionBrowserDialog;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;
import org.alsalin.massimol.liberovocab.kvtml.KvtmlParserWithSax;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VocabTestsTest
{
    /**
     * TemporaryFolder gives every test its own directory, removed afterwards, so the copied file
     * and anything written beside it never outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File mFile;

    @Before
    public void setUp() throws Exception
    {
        Screens.reset();
        // Every test starts from an untouched copy, so grades saved to the file by one test never
        // reach another.
        mFile = Screens.copySample(tmp.getRoot(), "words.kvtml");
    }

    private VocabFileActivity open() throws Exception
    {
        VocabFileActivity file = Screens.openFile(mFile);
        // These are set after the file screen opens and hold for every screen started later; a
        // test that needs a delay or the save prompt sets Config again after calling open.
        Config.questionDelay = 0;
        Config.confirmProgress = false;
        return file;
    }

    /** The lesson screen of the test behind button, with only Travel ticked when asked. */
    private static FilterActivity filter(VocabFileActivity file, int button, boolean travelOnly) throws Exception
    {
        file.findViewById(button).performClick();
        FilterActivity filter = Screens.next(file);
        if (travelOnly)
        {
            // A box is clicked only when it is in the wrong state: row 0 (At home) when checked,
            // row 2 (Travel) when unchecked. Row 1 (Animals) is not clicked here.
            for (int i : new int[] { 0, 2 })
                if (tick(filter, i).isChecked() == (i == 0))
                    tick(filter, i).performClick();
        }
        return filter;
    }

    /** Checkbox of row i with the first lesson expanded: At home, Animals, Travel. */
    static CheckBox tick(FilterActivity filter, int i) throws Exception
    {
        ExpandableListView list = (ExpandableListView) filter.findViewById(R.id.list_lessons);
        // The first group is expanded and the looper idled on every call so that its child rows
        // exist; getChildAt(i) then counts the group row At home as 0 and its children after it.
        list.expandGroup(0);
        Screens.idle(0);
        return (CheckBox) list.getChildAt(i).findViewById(R.id.checkBox);
    }

    static <T extends Activity> T start(FilterActivity filter) throws Exception
    {
        filter.findViewById(R.id.button_start).performClick();
        return Screens.next(filter);
    }

    static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String title(Activity a)
    {
        // Keeps only the text before the first space of the title, the question number over the
        // total, such as "1/6".
        return a.getTitle().toString().split(" ")[0];
    }

    static Kvtml.Translation answer(String question)
    {
        // Finds the entry whose translation "0" has exactly this text and returns its translation
        // "1", or null if none matches. The object comes from Config.lastData, so reading its
        // grade later shows what the test screens wrote into it.
        for (Kvtml.Entry e : Config.lastData.entries.values())
            if (e.translations.get("0").text.equals(question))
                return e.translations.get("1");
        return null;
    }

    static void write(WritingActivity test, String text)
    {
        ((EditText) test.findViewById(R.id.edit_question)).setText(text);
        test.findViewById(R.id.button_go).performClick();
    }

    /** Texts of the rows of list, as laid out. */
    static List<String> rows(ListView list, int id)
    {
        // populateItems lays out the adapter's rows as children of the list; without it,
        // getChildCount and getChildAt would not see them.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return rows;
    }

    /** The collection screen the menu item of from starts, kept by its controller (it recreates itself). */
    static ActivityController<CollectionBrowserDialog> collections(Activity from, int item)
    {
        // clickMenuItem makes the screen start the browser, and getNextStartedActivity takes that
        // intent off the queue so a new controller can build the browser from it.
        shadowOf(from).clickMenuItem(item);
        return Robolectric.buildActivity(CollectionBrowserDialog.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    static void pick(CollectionBrowserDialog dialog, int row, String name, int button) throws Exception
    {
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        // A negative row skips the item click, and a null name leaves the name field as it is.
        if (row >= 0)
        {
            shadowOf(list).populateItems();
            shadowOf(list).performItemClick(row);
        }
        if (name != null)
            ((EditText) dialog.findViewById(R.id.name_of_collection_edit)).setText(name);
        dialog.findViewById(button).performClick();
        // Idling runs whatever the button posted, so the caller sees its effect at once.
        Screens.idle(0);
    }

    static void result(Activity to, ActivityController<CollectionBrowserDialog> c)
    {
        // Delivers the browser's result code and intent to the opening screen. The browser's own
        // starting intent tells Robolectric which startActivityForResult request is being
        // answered.
        shadowOf(to).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
    }

    static AlertDialog dialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answerDialog(int button) throws Exception
    {
        dialog().getButton(button).performClick();
        Screens.idle(0);
    }

    private static int choice(ListView list, String text)
    {
        // Returns the position of the row showing this text, or -1 if no row shows it.
        return rows(list, R.id.rowtext).indexOf(text);
    }

    private static int background(ListView list, int i)
    {
        // The cast assumes the row's background is a plain colour, which is how right and wrong
        // choices are marked.
        return ((ColorDrawable) list.getChildAt(i).findViewById(R.id.rowtext).getBackground()).getColor();
    }

    @Test
    public void multipleChoiceColoursTheChoiceAndMovesOnAfterTheDelay() throws Exception
    {
        VocabFileActivity file = open();
        // With a 300 ms delay, the answered question stays on screen until the clock moves, so the
        // colour and the ignored second tap can be checked.
        Config.questionDelay = 300;
        MultipleChoiceActivity test = start(filter(file, R.id.button_multiple_choice, false));
        ListView list = (ListView) test.findViewById(R.id.list);
        String question = text(test, R.id.text_question);
        int right = choice(list, answer(question).text);
        int count = answer(question).grade.count;
        assertEquals(4, list.getChildCount());
        shadowOf(list).performItemClick(right);
        assertEquals(test.getResources().getColor(R.color.right_answer, null), background(list, right));
        // A second tap while the choice is shown counts for nothing.
        shadowOf(list).performItemClick(right);
        Screens.idle(0);
        // The title is still "1/6" after idling with no time passed, so the delay has not run out
        // and the second tap did not move on.
        assertEquals("1/6", title(test));
        Screens.idle(1000);
        assertEquals("2/6", title(test));
        // The count rose by one, not two, even though the right row was tapped twice.
        assertEquals(count + 1, answer(question).grade.count);
        assertNotEquals(question, text(test, R.id.text_question));

        question = text(test, R.id.text_question);
        Kvtml.Grade grade = answer(question).grade;
        int errors = grade.errorCount;
        // One past the right row, taken modulo the four rows, is always a different row: for
        // example, right at 3 gives 0.
        int wrong = (choice(list, answer(question).text) + 1) % 4;
        shadowOf(list).performItemClick(wrong);
        assertEquals(test.getResources().getColor(R.color.wrong_answer, null), background(list, wrong));
        Screens.idle(1000);
        // After the delay the title is still "2/6": a wrong choice does not move on, and only the
        // error count of its grade rises.
        assertEquals("2/6", title(test));
        assertEquals(errors + 1, grade.errorCount);
    }

    @Test
    public void writingTakesOnlyTheExactAnswerAndAMistakeShowsStatistics() throws Exception
    {
        VocabFileActivity file = open();
        View stats = file.findViewById(R.id.button_statistics);
        assertEquals(View.GONE, stats.getVisibility());
        WritingActivity test = start(filter(file, R.id.button_qna, false));
        // Upper-casing the right answer shows that the comparison is exact, so a change of case
        // alone counts as wrong.
        write(test, answer(text(test, R.id.text_question)).text.toUpperCase());
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertEquals("1/6", title(test));
        EditText input = (EditText) test.findViewById(R.id.edit_question);
        input.setText(answer(text(test, R.id.text_question)).text);
        // The Done action on the keyboard submits the answer the same way as the go button.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Right!", ShadowToast.getTextOfLatestToast());
        assertEquals("2/6", title(test));
        // The statistics button stays hidden until a mistake has been recorded; it appears once
        // the file screen regains focus.
        file.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, stats.getVisibility());
    }

    /**
     * Flow: the first press on left reveals the answer and turns left into Right; pressing Right
     * raises the grade and moves on. Pressing right after a reveal means Wrong and keeps the
     * question number. Pressing right before any reveal skips the card without counting it.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void flashcardsShowTheAnswerGradeByRightOrWrongAndSkipByNext() throws Exception
    {
        FlashcardActivity test = start(filter(open(), R.id.button_fc, false));
        View answerBox = test.findViewById(R.id.LinearLayout_answer);
        Button left = (Button) test.findViewById(R.id.button_fc_left);
        Button right = (Button) test.findViewById(R.id.button_fc_right);
        assertEquals(View.GONE, answerBox.getVisibility());
        Kvtml.Translation answer = answer(text(test, R.id.text_question));
        left.performClick();
        assertEquals(View.VISIBLE, answerBox.getVisibility());
        assertEquals(answer.text, text(test, R.id.text_fc_answer));
        float large = test.getResources().getDimension(R.dimen.large_text);
        assertEquals(large, ((TextView) test.findViewById(R.id.text_question)).getTextSize(), 0.1f);
        assertEquals("Right", left.getText().toString());
        int grade = answer.grade.currentGrade;
        left.performClick();
        assertEquals(grade + 1, answer.grade.currentGrade);
        assertEquals("2/6", title(test));
        assertEquals(View.GONE, answerBox.getVisibility());

        answer = answer(text(test, R.id.text_question));
        int errors = answer.grade.errorCount;
        left.performClick();
        assertEquals("Wrong", right.getText().toString());
        right.performClick();
        assertEquals(errors + 1, answer.grade.errorCount);
        // A wrong answer sets the grade to 1 whatever it was before.
        assertEquals(1, answer.grade.currentGrade);
        assertEquals("2/6", title(test));

        answer = answer(text(test, R.id.text_question));
        int count = answer.grade.count;
        right.performClick();
        // Skipping before the answer is shown leaves the count unchanged and the question number
        // still at "2/6".
        assertEquals(count, answer.grade.count);
        assertEquals("2/6", title(test));
    }

    @Test
    public void learningWalksTheEntriesWithBackAndNext() throws Exception
    {
        FilterActivity filter = filter(open(), R.id.button_fc, false);
        filter.findViewById(R.id.button_learn).performClick();
        FlashcardActivity learn = Screens.next(filter);
        Button back = (Button) learn.findViewById(R.id.button_fc_left);
        Button next = (Button) learn.findViewById(R.id.button_fc_right);
        assertFalse(back.isEnabled());
        List<String> seen = new ArrayList<String>();
        // The cap of ten steps ends the loop even if Next never becomes disabled; normally it
        // stops at the last entry, where Next is disabled.
        while (seen.size() < 10)
        {
            seen.add(text(learn, R.id.text_question) + "=" + text(learn, R.id.text_fc_answer));
            if (!next.isEnabled())
                break;
            next.performClick();
        }
        // Six entries in this order; on book, the last one, Next is disabled and Back is enabled.
        assertEquals(Arrays.asList("cat=gatto", "house=casa", "dog=cane", "cake=torta", "water=acqua", "book=libro"), seen);
        assertTrue(back.isEnabled());
        // Back from book, the sixth entry, returns to water, the fifth.
        back.performClick();
        assertEquals("water", text(learn, R.id.text_question));
        assertTrue(next.isEnabled());
    }

    @Test
    public void questionWithSoundIsHiddenUntilShowAndItsPathIsResolved() throws Exception
    {
        String sample = new String(Files.readAllBytes(mFile.toPath()), "UTF-8");
        // The sound path becomes a Windows-style absolute path. Once the prefix "C:\media\" is
        // stripped, it resolves to snd/cat.ogg beside the vocabulary file, and the toast below
        // checks exactly that path.
        Files.write(mFile.toPath(), sample.replace("sounds/cat.ogg", "C:\\media\\snd\\cat.ogg").getBytes("UTF-8"));
        VocabFileActivity file = open();
        Config.forceQuestionWithSound = true;
        Config.showDiagnosticMessageForAudio = true;
        Config.setStartStringToBeRemovedInPath("C:\\media\\");
        FilterActivity filter = filter(file, R.id.button_fc, false);
        filter.findViewById(R.id.button_learn).performClick();
        FlashcardActivity learn = Screens.next(filter);
        View show = learn.findViewById(R.id.button_show_question);
        assertEquals("The question is hidden: listen, or press Show to read it", text(learn, R.id.text_question));
        // No such sound file exists, so playback fails and the diagnostic toast names the resolved
        // path.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot play " + new File(tmp.getRoot(), "snd/cat.ogg").getPath() + ":"));
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        assertEquals("cat", text(learn, R.id.text_question));
        assertEquals(View.GONE, show.getVisibility());
    }

    private int savedCount(String id) throws Exception
    {
        // Parses the file on disk afresh, so the result shows only what was saved and not the
        // grades held in memory; a missing grade counts as 0.
        Kvtml.Grade grade = new KvtmlParserWithSax(mFile.getPath()).parse().entries.get(id).translations.get("1").grade;
        return grade == null ? 0 : grade.count;
    }

    @Test
    public void testOnTickedLessonsEndsWithFinishDialogAndSavesGradesAfterYesOrAtOnce() throws Exception
    {
        byte[] sample = Files.readAllBytes(mFile.toPath());
        String message = "All 2 questions answered right.";
        // Three rounds on the same file. Round 0 asks to save and answers No, round 1 asks and
        // answers Yes, and round 2 saves at once without asking. Entry 1's saved count is
        // therefore 0, 1 and 2 after each round, and entry 7 already holds 2 before the round 2
        // dialog closes.
        for (int step = 0; step < 3; step++)
        {
            VocabFileActivity file = open();
            Config.confirmProgress = step < 2;
            // A single zero interval makes every entry due again at once, so later rounds ask car
            // and camera again even though their grades rose.
            Config.practiceIntervals = new String[] { "00:00:00" };
            WritingActivity test = start(filter(file, R.id.button_qna, true));
            Set<String> asked = new HashSet<String>();
            for (int i = 0; i < 2; i++)
            {
                asked.add(text(test, R.id.text_question));
                write(test, answer(text(test, R.id.text_question)).text);
            }
            // Only the two entries of the Travel lesson are asked.
            assertEquals(new HashSet<String>(Arrays.asList("car", "camera")), asked);
            assertEquals(step < 2 ? message + "\n\nSave your progress to the file?" : message, shadowOf(dialog()).getMessage());
            assertEquals(step == 2 ? 2 : 0, savedCount("7"));
            assertFalse(test.isFinishing());
            answerDialog(step == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
            assertTrue(test.isFinishing());
            // Answering No leaves the file byte for byte as it was.
            if (step == 0)
                assertArrayEquals(sample, Files.readAllBytes(mFile.toPath()));
            assertEquals(step, savedCount("1"));
        }
        assertEquals(3, savedCount("2"));
    }

    @Test
    public void fileWithoutLessonsStartsTheTestAtOnceAndBackAsksBeforeLeaving() throws Exception
    {
        String sample = new String(Files.readAllBytes(mFile.toPath()), "UTF-8");
        // The DOTALL pattern removes the whole lessons block, so no lesson screen appears and the
        // test asks all eight entries.
        Files.write(mFile.toPath(), sample.replaceAll("(?s)<lessons>.*</lessons>", "").getBytes("UTF-8"));
        VocabFileActivity file = open();
        Config.confirmExit = true;
        file.findViewById(R.id.button_qna).performClick();
        WritingActivity test = Screens.next(file);
        assertEquals("1/8", title(test));
        // With confirmExit set, Back first asks; No keeps the test running, and a second Back
        // followed by Yes finishes it.
        test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Leave the test?", shadowOf(dialog()).getMessage());
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(test.isFinishing());
        test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(test.isFinishing());
    }

    @Test
    public void collectionsOfLessonsAreSavedReplacedLoadedRenamedAndRemoved() throws Exception
    {
        FilterActivity filter = filter(open(), R.id.button_fc, false);
        ActivityController<CollectionBrowserDialog> c = collections(filter, R.id.option_save_collection_of_lessons);
        // No row is picked and a new name is typed, so the current ticks are saved under Home
        // without any question.
        pick(c.get(), -1, "Home", R.id.button_ok);
        assertTrue(c.get().isFinishing());
        // Once At home is unticked, no lesson is ticked, so Start only shows a toast and starts no
        // screen.
        tick(filter, 0).performClick();
        filter.findViewById(R.id.button_start).performClick();
        assertEquals("Tick at least one lesson", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(filter).getNextStartedActivity());
        tick(filter, 2).performClick();
        c = collections(filter, R.id.option_save_collection_of_lessons);
        // Picking row 0 without typing a name targets the existing Home collection, so saving asks
        // before replacing it.
        pick(c.get(), 0, null, R.id.button_ok);
        assertEquals("A collection with this name exists. Replace it?\n\nHome", shadowOf(dialog()).getMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(c.get().isFinishing());
        // Travel is unticked again after saving, so the load below can only tick it by reading the
        // collection.
        tick(filter, 2).performClick();

        c = collections(filter, R.id.option_load_collection_of_lessons);
        pick(c.get(), 0, null, R.id.button_ok);
        // Passing the load result back applies the saved ticks: only Travel ends up ticked.
        result(filter, c);
        assertFalse(tick(filter, 0).isChecked());
        assertFalse(tick(filter, 1).isChecked());
        assertTrue(tick(filter, 2).isChecked());

        c = collections(filter, R.id.option_modify_collection_of_lessons);
        // The modify screen renames the picked collection to the text in the name field, so the
        // list then shows only Garden.
        pick(c.get(), 0, "Garden", R.id.button_ok);
        ListView list = (ListView) c.get().findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Garden"), rows(list, R.id.rowtext_1));
        pick(c.get(), 0, null, R.id.button_remove);
        // Confirming the removal empties both the list and the parsed file's collections.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        list = (ListView) c.get().findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Config.lastData.collectionsOfLessons.isEmpty());

        // Brought back without its data (the app was restarted), the screen closes.
        CollectionBrowserDialog.data = null;
        assertTrue(Robolectric.buildActivity(CollectionBrowserDialog.class).setup().get().isFinishing());
    }

    @Test
    public void questionFactoryFillsChoicesFromTheFileOnlyWhenForced() throws Exception
    {
        Config.lastData = new KvtmlParserWithSax(mFile.getPath()).parse();
        Config.inizializeLanguages();
        HashMap<String, Kvtml.Entry> two = new LinkedHashMap<String, Kvtml.Entry>();
        two.put("1", Config.lastData.entries.get("1"));
        two.put("7", Config.lastData.entries.get("7"));
        QuestionFactory factory = new QuestionFactory();
        Config.forceChoiceNumber = false;
        // Without forcing, the choices are only the two entries given, fewer than the four
        // requested.
        assertEquals(2, factory.create(two, 4).getQuestionEntries().size());
        Config.forceChoiceNumber = true;
        Question q = factory.create(two, 4);
        // When forced, the two given entries are filled up to four distinct choices from the file;
        // the solution sits at getSolutionIndex and is always one of the given entries.
        assertEquals(4, new HashSet<Kvtml.Entry>(q.getQuestionEntries()).size());
        assertTrue(q.getQuestionEntries().containsAll(two.values()));
        assertSame(q.getSolution(), q.getQuestionEntries().get(q.getSolutionIndex()));
        assertTrue(two.containsValue(q.getSolution()));
        // Ten forced choices from a file of eight entries give eight, one gives one, and an empty
        // map gives null.
        assertEquals(8, factory.create(two, 10).getQuestionEntries().size());
        assertEquals(1, factory.create(two, 1).getQuestionEntries().size());
        assertNull(factory.create(new HashMap<String, Kvtml.Entry>(), 4));
    }

    private static boolean due(int grade, int hoursAgo)
    {
        // Builds a grade at the given level, dated hoursAgo hours before now in the file's date
        // format, and asks whether it is due.
        Kvtml.Grade g = new Kvtml.Grade();
        g.currentGrade = grade;
        Calendar date = Calendar.getInstance();
        date.add(Calendar.HOUR_OF_DAY, -hoursAgo);
        g.date = new SimpleDateFormat(Kvtml.GRADE_DATE_FORMAT, Locale.US).format(date.getTime());
        return TestActivity.isDue(g);
    }

    @Test
    public void dueFollowsTheIntervalOfTheGrade()
    {
        // Intervals are months:days:hours, indexed by grade. Grade 1 waits 4 hours (due after 5,
        // not after 3), and grade 2 waits a day (due after 25 hours, not 23). Grade 9, beyond the
        // list, uses the last interval of one month, so it is not due after 20 days but is after
        // 40. A null grade and grade 0 are due at once.
        Config.practiceIntervals = new String[] { "00:00:04", "00:01:00", "01:00:00" };
        assertTrue(TestActivity.isDue(null));
        assertTrue(due(0, 0));
        assertFalse(due(1, 3));
        assertTrue(due(1, 5));
        assertFalse(due(2, 23));
        assertTrue(due(2, 25));
        assertFalse(due(9, 20 * 24));
        assertTrue(due(9, 40 * 24));
    }
}
