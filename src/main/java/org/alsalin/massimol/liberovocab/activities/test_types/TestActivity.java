package org.alsalin.massimol.liberovocab.activities.test_types;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.Question;
import org.alsalin.massimol.liberovocab.QuestionFactory;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.helpers.StatsOpenHelper;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;
import org.alsalin.massimol.liberovocab.kvtml.KvtmlWriter;
import org.alsalin.massimol.liberovocab.kvtml.interval.DateItem;
import org.alsalin.massimol.liberovocab.kvtml.interval.ParsedInterval;

/**
 * Base of the test screens. Picks the entries to ask, draws the questions, grades the answers
 * by the Leitner intervals and writes the grades to the file at the end of a test.
 */
public abstract class TestActivity extends AppCompatActivity {

    /** Test modes under which StatsOpenHelper records the mistakes of each screen. */
    public static final int TEST_MODE_MULTIPLE_CHOICE = 1;
    public static final int TEST_MODE_WRITING = 2;
    public static final int TEST_MODE_FLASHCARD = 3;

    protected Question mQuestion;
    /** Entries still to ask, keyed by entry id; an entry leaves it when answered right. */
    protected HashMap<String, Kvtml.Entry> mQuestionData;
    protected QuestionFactory mQuestionFactory = new QuestionFactory();
    /** Number of choices of a question, the solution included. */
    protected int mMaxItems = 1;
    /** Number of entries at the start of the test. */
    protected int mMaxQuestions;
    /** Number of entries not yet answered right. */
    protected int mEntriesLeft;
    /** Learning mode shows every entry, due or not, and grades nothing. */
    protected boolean mLearningMode = false;
    /** Plays the sound of the question; the subclasses release it before the next question. */
    protected MediaPlayer mediaPlayer;
    protected TextView mQuestionText;
    protected TextView mLangText;
    /** Shown only while the question's text is hidden behind its sound. */
    protected Button mButtonToShowQuestionText;
    /** Translation of the current question in the question language. */
    protected Kvtml.Translation transQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadContentView();

        mLangText = findViewById(R.id.text_lang);
        mQuestionText = findViewById(R.id.text_question);
        mButtonToShowQuestionText = findViewById(R.id.button_show_question);
        mButtonToShowQuestionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuestionText.setText(transQuestion.text);
                mButtonToShowQuestionText.setVisibility(View.GONE);
            }
        });

        HashMap<String, Kvtml.Entry> entries;
        String nameOfCollection = getIntent().getStringExtra("name_of_collection_of_entries");
        if (nameOfCollection != null) {
            entries = new LinkedHashMap<String, Kvtml.Entry>();
            for (String id : Config.lastData.getCollectionOfEntries(nameOfCollection).idOfEntries) {
                Kvtml.Entry entry = Config.lastData.entries.get(id);
                if (entry != null) {
                    entries.put(id, entry);
                }
            }
        } else if (!Config.lastData.lessons.isEmpty()) {
            entries = getEntriesInPractice(Config.lastData);
        } else {
            entries = Config.lastData.entries;
        }

        // Only entries with a question and a grade can be asked. The due filter waits for
        // restart(), because the subclasses set mLearningMode after this method.
        mQuestionData = new LinkedHashMap<String, Kvtml.Entry>();
        for (Kvtml.Entry entry : entries.values()) {
            if (entry.translations.get(Config.getQuestionLangId()) != null
                    && entry.translations.get(Config.getLanguageForGradeId()) != null) {
                // A never graded entry gets grade 0, so the title can show its grade.
                getGrade(entry);
                mQuestionData.put(entry.id, entry);
            }
        }
    }

    /**
     * Sets the layout of the screen, which holds text_lang, text_question and
     * button_show_question.
     */
    protected abstract void loadContentView();

    /**
     * Starts the test on the entries that are due (all of them in learning mode), or closes the
     * screen when there is none.
     */
    protected void restart() {
        if (!mLearningMode) {
            Iterator<Kvtml.Entry> it = mQuestionData.values().iterator();
            while (it.hasNext()) {
                if (!isDue(getGrade(it.next()))) {
                    it.remove();
                }
            }
        }
        mMaxQuestions = mEntriesLeft = mQuestionData.size();

        if (mQuestionData.isEmpty()) {
            Toast.makeText(this, R.string.message_no_entries_to_practise,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        updateQuestion();
    }

    protected void updateQuestion() {
        updateQuestion(true);
    }

    /**
     * Draws the next question, shows it and plays its sound. mQuestion is null when nothing is
     * left to ask.
     *
     * @param updateText whether the language and question texts are set
     */
    protected void updateQuestion(boolean updateText) {
        mQuestion = getNewQuestion(mQuestionData, mMaxItems);
        if (mQuestion == null) {
            return;
        }
        transQuestion = mQuestion.getSolution().translations.get(Config.getQuestionLangId());
        boolean hasSound = transQuestion.sound != null && !transQuestion.sound.equals("");

        if (updateText) {
            mLangText.setText(Config.lastData.identifiers.get(Config.getQuestionLangId()).name);
            if (Config.forceQuestionWithSound && hasSound) {
                mQuestionText.setText(getHiddenQuestionMessage());
                mButtonToShowQuestionText.setEnabled(true);
                mButtonToShowQuestionText.setVisibility(View.VISIBLE);
            } else {
                mQuestionText.setText(transQuestion.text);
                mButtonToShowQuestionText.setVisibility(View.GONE);
            }
        }

        setTitle(getTitleString());

        if (hasSound) {
            playSound(transQuestion.sound);
        }
    }

    protected Question getNewQuestion(HashMap<String, Kvtml.Entry> questionData, int maxItems) {
        return mQuestionFactory.create(questionData, maxItems);
    }

    /**
     * Raises the entry a grade and takes it out of the test.
     *
     * @return false when it was the last entry, after the finish dialog is shown
     */
    protected boolean correct(Kvtml.Entry entry) {
        Kvtml.Grade grade = getGrade(entry);
        if (grade.currentGrade < Config.practiceIntervals.length) {
            grade.currentGrade++;
        }
        grade.count++;
        grade.date = now();

        mQuestionData.remove(entry.id);
        mEntriesLeft--;
        if (mEntriesLeft == 0) {
            showFinishDialog();
            return false;
        }
        return true;
    }

    /**
     * Sets the entry back to grade 1 and records the mistake in the statistics. The entry stays
     * in the test.
     */
    protected void mistake(Kvtml.Entry entry) {
        Kvtml.Grade grade = getGrade(entry);
        grade.currentGrade = 1;
        grade.count++;
        grade.errorCount++;
        grade.date = now();

        StatsOpenHelper.getInstance(getApplicationContext(), getTestMode()).addMistake(
                Config.inputFile.getName(), entry.id, Config.getLanguageForGradeId());
    }

    /**
     * Returns the title: number of the question, number of questions and grade.
     */
    protected String getTitleString() {
        Kvtml.Translation translation = mQuestion.getSolution().translations
                .get(Config.getLanguageForGradeId());
        return String.format("%d/%d - "
                + getResources().getString(R.string.grade) + ": %d",
                (mMaxQuestions - mEntriesLeft) + 1, mMaxQuestions,
                translation.grade.currentGrade);
    }

    /**
     * Tells the test is over and writes the grades to the file, after asking when
     * Config.confirmProgress is on; the screen closes then.
     */
    protected void showFinishDialog() {
        String message = getResources().getString(R.string.message_test_finished, mMaxQuestions);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_test_finished).setCancelable(false);

        DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        if (Config.confirmProgress) {
            builder.setMessage(message + "\n\n"
                    + getResources().getString(R.string.message_save_progress_question))
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            saveProgress();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.button_no, finishListener);
        } else {
            saveProgress();
            builder.setMessage(message).setPositiveButton(R.string.button_ok, finishListener);
        }
        builder.create().show();
    }

    /**
     * With Config.confirmExit, Back asks before leaving the test.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && Config.confirmExit) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_leave_test)
                    .setMessage(R.string.message_leave_test)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.button_no, null).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the entries of the lessons in practice, sub-lessons included, keyed by entry id
     * in lesson order.
     */
    public static HashMap<String, Kvtml.Entry> getEntriesInPractice(Kvtml data) {
        HashMap<String, Kvtml.Entry> entries = new LinkedHashMap<String, Kvtml.Entry>();
        addEntriesInPractice(data, data.lessons, entries);
        return entries;
    }

    private static void addEntriesInPractice(Kvtml data, HashMap<String, Kvtml.Lesson> lessons,
            HashMap<String, Kvtml.Entry> entries) {
        for (Kvtml.Lesson lesson : lessons.values()) {
            if (Boolean.TRUE.equals(lesson.inpractice)) {
                for (String id : lesson.idOfEntries) {
                    Kvtml.Entry entry = data.entries.get(id);
                    if (entry != null) {
                        entries.put(id, entry);
                    }
                }
            }
            // A sub-lesson counts by its own flag, whatever its parent's.
            addEntriesInPractice(data, lesson.subLessons, entries);
        }
    }

    /**
     * An entry without a grade or at grade 0 is due; at grade g it is due once
     * Config.practiceIntervals[g - 1] has passed since the grade's date.
     */
    public static boolean isDue(Kvtml.Grade grade) {
        if (grade == null || grade.currentGrade <= 0 || grade.date == null) {
            return true;
        }
        Calendar due = Calendar.getInstance();
        try {
            due.setTime(new SimpleDateFormat(Kvtml.GRADE_DATE_FORMAT, Locale.US)
                    .parse(grade.date));
        } catch (ParseException e) {
            return true;
        }
        int index = Math.min(grade.currentGrade, Config.practiceIntervals.length) - 1;
        ParsedInterval interval = new ParsedInterval(Config.practiceIntervals[index]);
        due.add(Calendar.MONTH, interval.getPart(DateItem.MONTHS));
        due.add(Calendar.DAY_OF_MONTH, interval.getPart(DateItem.DAYS));
        due.add(Calendar.HOUR_OF_DAY, interval.getPart(DateItem.HOURS));
        return !due.after(Calendar.getInstance());
    }

    /**
     * Returns the grade of the entry's translation in the grade language, giving it a new one
     * (grade 0) when it has none.
     */
    private Kvtml.Grade getGrade(Kvtml.Entry entry) {
        Kvtml.Translation translation = entry.translations.get(Config.getLanguageForGradeId());
        if (translation.grade == null) {
            translation.setGrade(Config.lastData.newGrade());
        }
        return translation.grade;
    }

    private static String now() {
        return new SimpleDateFormat(Kvtml.GRADE_DATE_FORMAT, Locale.US).format(new Date());
    }

    private int getTestMode() {
        if (this instanceof MultipleChoiceActivity) {
            return TEST_MODE_MULTIPLE_CHOICE;
        } else if (this instanceof WritingActivity) {
            return TEST_MODE_WRITING;
        }
        return TEST_MODE_FLASHCARD;
    }

    private void saveProgress() {
        try {
            KvtmlWriter.write(Config.lastData, Config.inputFile);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_saving_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Text shown instead of a question hidden behind its sound, as
     * Config.getFullOrShortMessageForHiddenQuestionTextValue() chooses.
     */
    private String getHiddenQuestionMessage() {
        String[] values = getResources().getStringArray(
                R.array.pref_full_or_short_message_for_hidden_question_text_values);
        String value = Config.getFullOrShortMessageForHiddenQuestionTextValue();
        if (value.equals(values[0])) {
            return getResources().getString(R.string.message_hidden_question_text_full);
        } else if (value.equals(values[1])) {
            return getResources().getString(R.string.message_hidden_question_text_short);
        }
        return "";
    }

    /**
     * Plays a sound of the file. The path loses Config.getStartStringToBeRemovedInPath() at its
     * start, gets '/' for '\' with Config.replaceSeparatorChar, and is taken under the base
     * folder for audio files.
     */
    private void playSound(String sound) {
        String path = sound;
        String start = Config.getStartStringToBeRemovedInPath();
        if (start != null && !start.equals("") && path.startsWith(start)) {
            path = path.substring(start.length());
        }
        if (Config.replaceSeparatorChar) {
            path = path.replace('\\', '/');
        }

        String[] values = getResources().getStringArray(
                R.array.pref_base_directory_for_audio_files_values);
        String value = Config.getBaseDirectoryForAudioFilesValue();
        File baseFolder;
        if (value.equals(values[0])) {
            baseFolder = Config.inputFile.getParentFile();
        } else if (value.equals(values[1])) {
            baseFolder = Environment.getExternalStorageDirectory();
        } else {
            baseFolder = new File(Config.getBaseDirectoryForAudioFilesOtherPath());
        }
        path = new File(baseFolder, path).getPath();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.showDiagnosticMessageForAudio) {
                Toast.makeText(this, getResources().getString(R.string.error_playing_sound,
                        path, e.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
    }
}
