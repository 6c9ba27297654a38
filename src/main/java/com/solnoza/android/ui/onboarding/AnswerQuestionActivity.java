/*
 * Shows one profile question with its current answer in an editable field and reports the outcome
 * by broadcast rather than as an activity result. onCreate reads the OpenQuestion from the
 * launching intent, fills the question and answer views, and wires three buttons. Save broadcasts
 * the edited text under the update action. Delete broadcasts an empty answer under the same
 * action. Cancel closes without broadcasting. A receiver cannot tell a delete from a save of empty
 * text, since both carry an empty string.
 */
package com.solnoza.android.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.user.OpenQuestion;
import com.solnoza.android.widgets.SolnozaActivity;

public class AnswerQuestionActivity extends SolnozaActivity {
	
	private OpenQuestion profileQuestion;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.answerquestionactivity);
		
		//get intent data
		setProfileQuestion((OpenQuestion) this.getIntent().getSerializableExtra(Settings.QUESTION_PASSED));
		// The question extra must be present, because its text and answer are read straight away
		// to fill the views.
		final OpenQuestion profileQuestion = getProfileQuestion();
		
		//set the question
		TextView question = (TextView) this.findViewById(R.id.question_TextView);
		question.setText(profileQuestion.getQuestion());
		
		// set the answer
		EditText answer = (EditText) this.findViewById(R.id.answerQuestion_EditText);
		answer.setText(profileQuestion.getAnswer());
		
		// buttons
		final Button saveButton = (Button) this.findViewById(R.id.saveButton);
		final Button cancelButton = (Button) this.findViewById(R.id.cancelButton);
		final Button deleteButton = (Button) this.findViewById(R.id.deleteButton);
		
		saveButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View V) {
				// The field is looked up again at click time, so the broadcast carries whatever
				// the user has typed by then.
				final EditText answer = ((EditText) findViewById(R.id.answerQuestion_EditText));
				final Intent outgoingBroadcast = new Intent(Settings.UPDATE_QUESTIONVIEW);
				// Only the answer text travels in the broadcast, not which question it belongs to,
				// so the receiver has to track the question on its own side.
				outgoingBroadcast.putExtra(Settings.UPDATE_QUESTION_ANSWER, answer.getText().toString());
				sendBroadcast(outgoingBroadcast);
				finish();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View V) {
				finish();
			}
			
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View V) {	
				final Intent outgoingBroadcast = new Intent(Settings.UPDATE_QUESTIONVIEW);
				outgoingBroadcast.putExtra(Settings.UPDATE_QUESTION_ANSWER, "");
				sendBroadcast(outgoingBroadcast);
				finish();
			}
		});
	}

	private void setProfileQuestion(OpenQuestion profileQuestion) {
		this.profileQuestion = profileQuestion;
	}

	private OpenQuestion getProfileQuestion() {
		return profileQuestion;
	}
}
