/*
 * Runs a flashcard session in one of two modes chosen by the LEARN_MODE intent extra. In test mode
 * each card starts in a first phase with the answer hidden; revealing it switches to a second
 * phase where the two buttons score the card through correct() or mistake() and return to the
 * first phase. The phase is stored in the buttons' tags, and both click listeners branch on those
 * tags. In learning mode both tags stay LEARN_MODE, the answer is always visible, and back/next
 * move mPosition through the entries sorted by id, with the buttons disabled at either end.
 */
package org.alsalin.massimol.liberovocab.activities.test_types;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.Question;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.helpers.Gradient;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

/**
 * Activity for flashcards, using pre-defined layout for flashcards.
 */
public class FlashcardActivity extends TestActivity {
    /**
     * Index into mEntryIds of the card shown in learning mode; the button handlers keep it within
     * 0 to mMaxQuestions - 1.
     */
    private int mPosition = 0;
    private TextView mAnswerText;
    private TextView mCommentText;
    private Button mButtonLeft;
    private Button mButtonRight;
    private LinearLayout mLinearLayoutAnswer;
    /**
     * Sorted entry ids for learning mode, built on the first getNewQuestion call and then reused.
     */
    private ArrayList<String> mEntryIds = null;
    
    public static final String VIEW_MODE = "viewmode";
    public static final String ANSWER_MODE = "answermode";
    public static final String LEARN_MODE = "learnmode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Intent intent = getIntent();
	if (intent.hasExtra(LEARN_MODE)) {
	    // The extra is read as a Serializable and unboxed, so it must be a Boolean when present.
	    mLearningMode = ((boolean) intent.getSerializableExtra(LEARN_MODE));
	}
        
	mLinearLayoutAnswer = findViewById(R.id.LinearLayout_answer);
	mAnswerText = findViewById(R.id.text_fc_answer);
	mCommentText = findViewById(R.id.text_fc_comment);
	mButtonLeft = findViewById(R.id.button_fc_left);
	mButtonRight = findViewById(R.id.button_fc_right);
	((LinearLayout.LayoutParams) mButtonLeft.getLayoutParams()).rightMargin = pixelsFromDP(Config.distanceLimitTouch);

        // LEARN_MODE tags match neither phase branch in the listeners, so clicks fall through to
        // the learning-mode branches; back starts disabled because position 0 is the first card.
        if (mLearningMode) {
            mButtonLeft.setText(R.string.button_fc_back);
            mButtonLeft.setTag(LEARN_MODE);
            mButtonLeft.setEnabled(false);
            mButtonRight.setText(R.string.button_fc_next);
            mButtonRight.setTag(LEARN_MODE);
            mLinearLayoutAnswer.setVisibility(View.VISIBLE);
            mAnswerText.setVisibility(View.VISIBLE);
            mCommentText.setVisibility(View.VISIBLE);
        }

	restart();

	// With a single entry there is no next card, so next is disabled right after the first
	// question is loaded.
	if (mLearningMode && mMaxQuestions == 1) {
	    mButtonRight.setEnabled(false);
	}

	mButtonLeft.setOnClickListener(new View.OnClickListener() {
	    @SuppressWarnings("deprecation")
            @Override
	    public void onClick(View v) {
		// First phase, left button: reveal the answer and show the question text in large size.
		if (mButtonLeft.getTag().equals(VIEW_MODE)) {
                    setUIForSecondPhase();
                    mQuestionText.setText(transQuestion.text);
	            mQuestionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
	                    R.dimen.large_text));
                    mButtonToShowQuestionText.setEnabled(false);
                    mButtonToShowQuestionText.setVisibility(View.GONE);
		}

		else if (mButtonLeft.getTag().equals(ANSWER_MODE)) {
                    if (mediaPlayer != null)
                      mediaPlayer.release();
                    setUIForFirstPhase();
                    if (correct(mQuestion.getSolution())) {
                        updateQuestion();
                    }
                }
                else if (mLearningMode) {
                    if (mediaPlayer != null)
                      mediaPlayer.release();
                    // Position 1 is about to become 0, so back is disabled; leaving the last card
                    // re-enables next, e.g. with 5 cards, going back from position 4 enables next
                    // and lands on 3.
                    if (mPosition == 1) {
                        mButtonLeft.setEnabled(false);
                    }
                    if (mPosition == mMaxQuestions - 1) {
                          mButtonRight.setEnabled(true);
                    }
                    mPosition--;
                    updateQuestion();
		} 
	    }
	});

	mButtonRight.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// First phase, right button skips the card: a new question is created from the factory
		// without scoring the current one.
		if (mButtonRight.getTag().equals(VIEW_MODE)) {
                  if (mediaPlayer != null)
                    mediaPlayer.release();
                    mQuestionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                            R.dimen.large_text));
                    mQuestion = mQuestionFactory.create(mQuestionData,
	                    mMaxItems);
                    updateQuestion();
		}
		else if (mButtonRight.getTag().equals(ANSWER_MODE)) {
                    if (mediaPlayer != null)
                      mediaPlayer.release();
                    setUIForFirstPhase();
                    mistake(mQuestion.getSolution());
                    updateQuestion();
		}
                else if (mLearningMode) {
                    if (mediaPlayer != null)
                      mediaPlayer.release();
                    // Moving off position 0 re-enables back; with 5 cards, next from position 3
                    // lands on 4, the last card, so next is disabled.
                    if (mPosition == 0) {
                        mButtonLeft.setEnabled(true);
                    }
                    if (mPosition == mMaxQuestions - 2) {
                          mButtonRight.setEnabled(false);
                    }
                    mPosition++;
                    updateQuestion();
		} 
	    }
	});

        recolorize();
    }

    @Override
    protected Question getNewQuestion(
            HashMap<String, Kvtml.Entry> questionData, int maxItems) {
        // In learning mode the question is simply the entry at mPosition in id order; ids are
        // Strings, so the sort is lexicographic ("10" comes before "2").
        if (mLearningMode) {
            if (mEntryIds == null) {
                mEntryIds = new ArrayList<String>();
                mEntryIds.addAll(questionData.keySet());
                Collections.sort(mEntryIds);
            }
            Kvtml.Entry solution = questionData.get(mEntryIds.get(mPosition));
            return new Question(questionData, solution, null);
        } 
        else {
            return super.getNewQuestion(questionData, maxItems);
        }
    }

    @Override
    protected void loadContentView() {
	setContentView(R.layout.activity_flashcard);
    }

    @Override
    protected void updateQuestion(boolean updateText) {
	super.updateQuestion(updateText);
	// A null question means no card is left, so the activity closes.
	if (mQuestion == null) {
	    finish();
	    return;
	}

	// Clearing first keeps text from the previous card from lingering when a placeholder return
	// below is taken.
	mAnswerText.setText("");
	mCommentText.setText("");


	Kvtml.Entry answerEntry = mQuestion.getSolution();
	if (answerEntry == null) {
	    // "- - -" marks a card with no solution or no translation in the answer language.
	    mAnswerText.setText("- - -");
	    return;
	}

	Kvtml.Translation answerTrans = answerEntry.translations.get(Config.getAnswerLangId());
	if (answerTrans == null) {
	    mAnswerText.setText("- - -");
	    return;
	}


	mAnswerText.setText(String.valueOf(answerTrans.text));
	mCommentText.setText(answerTrans.comment == null ? "" : answerTrans.comment);
    }

    /**
     * Helper method to calculate pixels depending on display density.
     * 
     * @param dips density-independent pixels
     * @return the corresponding number of pixels
     */
    public int pixelsFromDP(int dips) {
	// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5 dp at density 1.5 gives 7.5
	// + 0.5 = 8.
	return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Returns the title string for this activity.
     */
    @Override
    protected String getTitleString() {
        Kvtml.Translation translation;
	// Needs a solution with a translation in the grade language; neither is checked for null here.
	translation = mQuestion.getSolution().translations
                .get(Config.getLanguageForGradeId());
        if (mLearningMode) {
            // Learning mode shows the 1-based position, e.g. position 2 of 10 gives "3/10".
            return String.format("%d/%d - "
                    + getResources().getString(R.string.grade) + ": %d",
                    mPosition + 1, mMaxQuestions, translation.grade.currentGrade);
        } else {
            // Test mode derives the card number from the entries left, e.g. 10 questions with 7
            // left gives "4/10".
            return String.format("%d/%d - "
                    + getResources().getString(R.string.grade) + ": %d", 
                    (mMaxQuestions - mEntriesLeft) + 1, mMaxQuestions, 
                    translation.grade.currentGrade);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
           
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void showFinishDialog() {
	super.showFinishDialog();
    }

    @Override
    protected void restart() {
	// Only test mode resets to the first phase before the base restart; learning mode keeps the
	// LEARN_MODE tags set in onCreate.
	if (!mLearningMode) { 
            setUIForFirstPhase();
        }
	super.restart();
    }
    
    /**
     * Hides the answer and tags both buttons VIEW_MODE so the listeners take the reveal/skip
     * branches.
     */
    private void setUIForFirstPhase() {
        mButtonLeft.setTag(VIEW_MODE);
	mButtonLeft.setText(R.string.button_fc_answer);
	mButtonRight.setTag(VIEW_MODE);
	mButtonRight.setText(R.string.button_fc_next);
	mLinearLayoutAnswer.setVisibility(LinearLayout.GONE);
	mAnswerText.setVisibility(TextView.GONE);
	mCommentText.setVisibility(TextView.GONE);
        recolorize();
    }
    
    /**
     * Shows the answer and tags both buttons ANSWER_MODE so the listeners take the right/wrong
     * scoring branches.
     */
    private void setUIForSecondPhase() {
        mButtonLeft.setTag(ANSWER_MODE);
	mButtonLeft.setText(R.string.button_fc_right);
	mButtonRight.setTag(ANSWER_MODE);
	mButtonRight.setText(R.string.button_fc_wrong);
        mLinearLayoutAnswer.setVisibility(LinearLayout.VISIBLE);
	mAnswerText.setVisibility(TextView.VISIBLE);
	mCommentText.setVisibility(TextView.VISIBLE);
	recolorize();
    }

    /**
     * Hidden answer and comment views are left out of the gradient, so this must run again after
     * each visibility change, as both phase setters do.
     */
    private void recolorize() {
        final ArrayList<View> views = new ArrayList<View>();
        views.add(mLangText);
        views.add(mQuestionText);
        if (mAnswerText.getVisibility() == View.VISIBLE) {
            views.add(mAnswerText);
        }
        if (mCommentText.getVisibility() == View.VISIBLE) {
            views.add(mCommentText);
        }
        views.add(mButtonLeft);
        views.add(mButtonRight);
        
        Gradient.colorize(views);
    }
}
