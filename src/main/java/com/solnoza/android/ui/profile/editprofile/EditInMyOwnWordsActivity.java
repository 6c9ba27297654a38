/*
 * Lists each open question as a tappable row and opens AnswerQuestionActivity for the tapped one.
 * The answer comes back as a broadcast that updates that row. onActivityResult then writes the
 * answered questions, or TELL_YOU_LATER when none has content, into the shared selections under
 * "openQuestions" and clears the saved flag. Receivers are registered in onCreate and unregistered
 * in onDestroy. The hooks for tabs, titles, match views and importance return null, because this
 * section has only the "me" view.
 */
package com.solnoza.android.ui.profile.editprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.user.OpenQuestion;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.user.Users;
import com.solnoza.android.ui.onboarding.AnswerQuestionActivity;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.views.QuestionListItem;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.text.Text;

public class EditInMyOwnWordsActivity extends AbstractEditSectionActivity {
	public static final int ANSWER_QUESTION_REQUEST_CODE = 239875534;

	/**
	 * Built once by getMeViews and returned on every later call.
	 */
	View inMyOwnWordsView;
	/**
	 * Filled by getMeViews and read by onActivityResult to build the saved answers.
	 */
	Vector<OpenQuestion> openQuestions;
	
	/**
	 * The row whose question was opened last; the broadcast receiver updates it and then resets
	 * this to null.
	 */
	private QuestionListItem questionViewBeingAnswered;
	private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver registered in onCreate is unregistered here.
		for (RecieverFilterPair p : getReceivers()) {
			unregisterReceiver(p.getBroadcastReceiver());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getReceivers().add(new RecieverFilterPair(new UpdateQuestionViewBroadcastReceiver(), new IntentFilter(Settings.UPDATE_QUESTIONVIEW)));

		for (RecieverFilterPair p : getReceivers()) {
			registerReceiver(p.getBroadcastReceiver(), p.getIntentFilter());
		}
	}

	protected String getHeaderTitle() {
		return "In My Own Words";
	}

	protected View[] getMeViews() {
		if (inMyOwnWordsView == null) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			// Adds dividers only between rows: with 3 questions, the first two rows are each
			// followed by a divider and the third is not, because 3 < 3 is false.
			int tracker = 1;
			//get questions
			openQuestions = getOpenQuestionsList();
			for (OpenQuestion profileQuestion : openQuestions) {
				final QuestionListItem questionListItem = new QuestionListItem(
						this, profileQuestion);
				questionListItem.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Do edit click
						Intent intent = new Intent(EditInMyOwnWordsActivity.this,
								AnswerQuestionActivity.class);

						intent.putExtra(Settings.QUESTION_PASSED,
								questionListItem.getProfileQuestion());

						// Stored before the answer screen starts so that the broadcast carrying
						// the answer knows which row to update.
						setQuestionViewBeingAnswered(questionListItem);
						
						startActivityForResult(intent,
								ANSWER_QUESTION_REQUEST_CODE);
					}
				});

				layout.addView(questionListItem);
				if (tracker < openQuestions.size()) {
					View divider = new View(this);
					divider.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1));
					divider.setBackgroundColor(getResources().getColor(
							R.color.line_grey));
					layout.addView(divider);
					tracker++;
				}
			}
			inMyOwnWordsView = layout;
		}
		return new View[] { inMyOwnWordsView };
	}
	
	/**
	 * Get the key/label pairs for each of the open questions.
	 */
	private Vector<OpenQuestion> getOpenQuestionsList(){
		CharSequence[] displayableQuestions = EnumFieldsHelper.getDisplayables("openQuestions", getApplicationContext());
		CharSequence[] jsonQuestionKeys = EnumFieldsHelper.getJsonValues("openQuestions", getApplicationContext());
		 OpenQuestion[] prePopulatedQuestions = getSessionUser().getOpenQuestions();
		 Vector<OpenQuestion> openQuestions = new Vector<OpenQuestion>();
		 OpenQuestion answeredQuestionMatch;
		 for(int i=0; i<displayableQuestions.length; i++){
			 answeredQuestionMatch = null;
			 if(prePopulatedQuestions !=null){
				 for(int j=0; j<prePopulatedQuestions.length; j++){
					 OpenQuestion answeredQuestion = prePopulatedQuestions[j];
					 if(jsonQuestionKeys[i].equals(answeredQuestion.getKey())){
						 answeredQuestionMatch = answeredQuestion;
						 break;
					 }
				 }
			 }
			 if(answeredQuestionMatch == null){
				 answeredQuestionMatch = new OpenQuestion((String)jsonQuestionKeys[i], (String)displayableQuestions[i], null);
			 }
			 openQuestions.add(answeredQuestionMatch);
		 }
		 return openQuestions;
	}
	
	/**
	 * Ignores requestCode and resultCode and rebuilds the whole "openQuestions" entry from the
	 * answers now held in openQuestions.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			JSONObject jsonObject = new JSONObject();

			// Only answers with content are written; when none qualify, the entry becomes
			// TELL_YOU_LATER.
			if (Users.hasAnsweredOpenQuestions(openQuestions)) { //if we answered atleast 1 question lets save it
				String answer = null;
				for(OpenQuestion question : openQuestions){
						answer = question.getAnswer();
						if(Text.hasContent(answer)){
							jsonObject.put(question.getKey(), answer);
						}	
				}
			} else {				
				jsonObject.put("TELL_YOU_LATER", "TELL_YOU_LATER");
			}

			getSelections().put("openQuestions", jsonObject);
			setSaved(false);
		} catch (JSONException e) {
			log.error("Unable to set selections for OpenQuestions", e);
		}
	}

	protected String getFlurryPage() {
		return "editmyownwords";
	}

	protected String getFlurryPageSaved() {
		return "editmyownwordssaved";
	}

	protected boolean showTabs() {
		return false;
	}

	protected String[] getTitles() {
		return null;
	}

	protected View[] getMyMatchViews() {
		return null;
	}
	
	protected String[] getImportanceValues() {
		return null;
	}
	
	protected String[] getImportanceKeys() {
		return null;
	}
	
	protected String getFlurryPageMyMatch() {
		return null;
	}
	
	private void setQuestionViewBeingAnswered(QuestionListItem questionViewBeingAnswered) {
		this.questionViewBeingAnswered = questionViewBeingAnswered;
	}

	private QuestionListItem getQuestionViewBeingAnswered() {
		return questionViewBeingAnswered;
	}

	private void setReceivers(Vector<RecieverFilterPair> receivers) {
		this.receivers = receivers;
	}

	private Vector<RecieverFilterPair> getReceivers() {
		return receivers;
	}
	
	private class UpdateQuestionViewBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			/*
			 * The question view being answered was stored when the
			 * answer screen was opened; update it with the received answer.
			 */
			final QuestionListItem localQuestionView = getQuestionViewBeingAnswered();
			
			final String answerExtra = intent.getStringExtra(Settings.UPDATE_QUESTION_ANSWER);
			
			runOnUiThread(new Runnable() {

				public void run() {
					// Null when no row was opened or its answer has already been applied, in which
					// case the broadcast changes nothing.
					if (localQuestionView != null) {
						localQuestionView.getProfileQuestion().setAnswer(answerExtra);
						// Clears the row's child views before updateView so that the refreshed
						// content is not added on top of the old views.
						localQuestionView.removeAllViews();
						localQuestionView.updateView();
						
						setQuestionViewBeingAnswered(null);
					}
				}
				
			});
		}
		
	}
	
}
