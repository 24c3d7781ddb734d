/*
 * Runs a typed-answer test: the keyboard's Done action and the Go button both call submit().
 * submit() compares the input exactly, with case and spaces kept, against the solution's
 * answer-language text, records a correct answer or a mistake, and shows a toast with the result.
 * Each updateQuestion clears the input field.
 */
package org.alsalin.massimol.liberovocab.activities.test_types;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

/**
 * Activity for tests where text input is required. Contains the input field and
 * submit button.
 */
public class WritingActivity extends TestActivity {
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	mInput = findViewById(R.id.edit_question);
	mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is consumed; other editor actions return false and keep their
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
		    submit();
		    return true;
		}
		return false;
	    }
	});

	final Button submitGo = findViewById(R.id.button_go);
	submitGo.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		submit();
	    }
	});

	restart();
    }

    /**
     * Checks the input against the answer. Starts next question, informs user
     * that text is wrong or gives an error message.
     */
    private void submit() {
            if (mediaPlayer != null)
              mediaPlayer.release();
	    // Reading user input.
	    String input = mInput.getEditableText().toString();
	    Kvtml.Entry solution = mQuestion.getSolution();
	    // Expected answer.
	    String toastText = "- - -";
	    // The expected text doubles as the comparison target; "- - -" is only used when there is
	    // no translation, and that case is handled before any comparison.
	    Kvtml.Translation trans = solution.translations.get(Config.getAnswerLangId());

	    if (trans != null) {
		toastText = trans.text;
	    }
	    String message = "";
	    
	    // A solution with no answer-language translation counts as a mistake and moves on.
	    if (trans == null) {
		message = this.getResources().getString(R.string.error_no_translation_for_entry);
                mistake(solution);
                updateQuestion();
	    } 
	    else if (input.equals(toastText)) {
		// User gave correct answer.
		message = this.getResources().getString(R.string.right_answer_message);
		// The next question is loaded only when correct() returns true.
		if(correct(solution)) {
                    updateQuestion();
                }
	    }
	    else {
                message = this.getResources().getString(R.string.error_answer_message);
                mistake(solution);
                updateQuestion();
            }

	    // The toast is shown in every branch, after the score has been recorded.
	    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    @Override
    protected void loadContentView() {
	setContentView(R.layout.activity_writing);
    }

    @Override
    protected void updateQuestion(boolean updateText) {
	super.updateQuestion(updateText);
	// Cleared after the base update so each new question starts with an empty field.
	mInput.setText("");
    }
}
