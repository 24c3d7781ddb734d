/*
 * Runs a multiple-choice test: each question's candidate entries are listed as rows of their
 * answer-language text, and tapping a row scores it against the solution index. After a tap the
 * row is colored right or wrong, and a background thread waits Config.questionDelay before
 * resetting the color and loading the next question on the UI thread. mAnswered ignores further
 * taps during that delay.
 */
package org.alsalin.massimol.liberovocab.activities.test_types;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.adapters.WordListAdapter;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

/**
 * Activity for "Multiple Choice" tests.
 */
public class MultipleChoiceActivity extends TestActivity {

    /** Adapter for easy filling of ListViews. */
    private WordListAdapter mAdapter;

    /** Set by the first tap on a question; later taps wait for the next question. */
    private boolean mAnswered = false;

    /**
     * OnClickListener of the list items.
     * 
     * Distinguishes right from wrong answers and handles score keeping.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                final int position, long id) {
            // Ignores taps until the delayed reset has run for the previous answer.
            if (mAnswered)
              return;
            mAnswered = true;
            if (mediaPlayer != null)
              mediaPlayer.release();
            final TextView tv = view.findViewById(R.id.rowtext);
                
            if (position == mQuestion.getSolutionIndex()) {
                // When correct() returns false the method returns before coloring or scheduling
                // the reset, so mAnswered stays true.
                if (!correct(mQuestion.getSolution())) {
                    return;
                }
                tv.setBackgroundResource(R.color.right_answer);
            }
            else {
                tv.setBackgroundResource(R.color.wrong_answer);
                mistake(mQuestion.getSolution());
            }

            parent.invalidate();
            try {
                // The delay runs off the UI thread so the colored row stays visible; the reset and
                // next question must go back through runOnUiThread to touch views.
                Thread th = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(Config.questionDelay);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tv.setBackgroundResource(R.color.window_background);
                                mAnswered = false;
                                updateQuestion();
                            }
                        });
                    }
                });
                th.start();
            } catch (Exception e2) {
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Updating list adapter and item click listener.
        ListView lv = findViewById(R.id.list);
        lv.setOnItemClickListener(mOnItemClickListener);
        // Row spacing is the touch distance converted from dp to pixels with the same
        // round-to-nearest trick.
        lv.setDividerHeight((int) (Config.distanceLimitTouch * getResources().getDisplayMetrics().density + 0.5f));
        mAdapter = new WordListAdapter(this, R.id.rowtext);
        lv.setAdapter(mAdapter);

        // Set before restart() so that call already sees the configured number of choices.
        mMaxItems = Config.choiceNumber;
        restart();
    }

    @Override
    protected void updateQuestion(boolean updateText) {
        super.updateQuestion(updateText);
        
        if (mQuestion == null) {
            finish();
            return;
        }

        // Filling list adapter.
        mAdapter.clear();
        // Exactly one row is added per entry, even for missing text, so row positions stay aligned
        // with getSolutionIndex().
        final int size = mQuestion.getQuestionEntries().size();
        for (int i = 0; i < size; ++i) {
            Kvtml.Entry entry = mQuestion.getQuestionEntries().get(i);
            try {
                String entryText = entry.translations.get(Config.getAnswerLangId()).text;
                // Empty text and a missing answer-language translation (caught as
                // NullPointerException) both show "- - -".
                if (entryText.equals("")) { // to treat empty entries
                    mAdapter.add("- - -");
                }
                else {
                    mAdapter.add(entryText);
                }            
            } catch (NullPointerException e) {
                e.printStackTrace();
                System.err
                .println("### ERROR: Exception in MultipleChoiceActivity ###");
                mAdapter.add("- - -");

           }
        }

    }

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_multiple_choice);
    }
}
