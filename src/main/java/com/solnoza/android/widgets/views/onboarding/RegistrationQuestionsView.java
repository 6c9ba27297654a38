/*
 * Runs the onboarding step where the user answers a fixed set of open questions, drawn as one
 * tappable row per question. The constructor builds the question list from the "openQuestions"
 * enum field, reusing the user's stored question for any matching key, then draws the rows and
 * registers two broadcast receivers with the hosting activity. Tapping a row remembers that row
 * and starts the answer screen. The UPDATE_QUESTIONVIEW broadcast writes the returned answer into
 * the remembered row, and onActivityResult recomputes the selection. makeUserUpdateRequest sends
 * only answers with content, or a placeholder when none are answered.
 */
package com.solnoza.android.widgets.views.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.user.OpenQuestion;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.service.user.Users;
import com.solnoza.android.ui.OnboardingActivity;
import com.solnoza.android.ui.onboarding.AnswerQuestionActivity;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.views.QuestionListItem;
import com.solnoza.android.widgets.views.onboarding.multiselect.AboutMeQuestionsOnboardingView;

import java.io.IOException;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.text.Text;

public class RegistrationQuestionsView extends AbstractOnboardingView {
    private static final String TELL_YOU_LATER = "TELL_YOU_LATER";
    private ListView listView;
    private Vector<OpenQuestion> questionslist;
    private final static int ANSWER_QUESTION_REQUEST_CODE = 1;
    private QuestionListItem questionViewBeingAnswered;

    public RegistrationQuestionsView(Context context) {
	super(context, R.string.register_questions_note);

	// The pair is added to the activity's receiver list and then registered, so the activity holds
	// the same receiver instance that was registered on the context.
	RecieverFilterPair updateFilterPair = new RecieverFilterPair(new UpdateBroadcastReceiver(),
		new IntentFilter(Settings.UPDATE));
	((OnboardingActivity) getContext()).getReceivers().add(updateFilterPair);
	getContext().registerReceiver(updateFilterPair.getBroadcastReceiver(), updateFilterPair.getIntentFilter());

	Vector<OpenQuestion> openQuestions = new Vector<OpenQuestion>();
	OpenQuestion[] prePopulatedOpenQuestions = null;
	User user = getUser();
	if (user != null) {
	    prePopulatedOpenQuestions = user.getOpenQuestions();
	}
	// The two arrays are read in parallel: entry i of the displayable texts pairs with entry i of
	// the JSON keys. The loop length comes from the displayables, so the keys array must be at
	// least as long.
	CharSequence[] displayableQuestions = EnumFieldsHelper.getDisplayables("openQuestions", getContext());
	CharSequence[] jsonQuestionKeys = EnumFieldsHelper.getJsonValues("openQuestions", getContext());

	for (int i = 0; i < displayableQuestions.length; i++) {
	    addOpenQuestion(prePopulatedOpenQuestions, openQuestions, (String) jsonQuestionKeys[i],
		    (String) displayableQuestions[i]);
	}

	// The list must be stored before updateSelectionData and resetAdapter run, because both read
	// it through getQuestionslist.
	setQuestionslist(openQuestions);

	updateSelectionData();
	resetAdapter();

	// This second receiver carries answers back from the answer screen into the row being
	// answered.
	OnboardingActivity onboardingActivity = (OnboardingActivity) getContext();
	RecieverFilterPair recieverFilterPair = new RecieverFilterPair(new UpdateQuestionViewBroadcastReceiver(),
		new IntentFilter(Settings.UPDATE_QUESTIONVIEW));
	onboardingActivity.getReceivers().add(recieverFilterPair);
	onboardingActivity.registerReceiver(recieverFilterPair.getBroadcastReceiver(),
		recieverFilterPair.getIntentFilter());
    }

    /**
     * Appends one question for the given key. It uses the first stored question with the same key,
     * keeping its answer, or otherwise a new question with the displayable text and a null answer.
     * A null stored array makes every question new. Example: with stored key a and keys a and b,
     * the list holds the stored a and a new, unanswered b.
     */
    private void addOpenQuestion(OpenQuestion[] prePopulatedQuestions, Vector<OpenQuestion> questions,
	    String questionKey, String questionText) {
	OpenQuestion answeredQuestionMatch = null;
	if (prePopulatedQuestions != null) {
	    for (int i = 0; i < prePopulatedQuestions.length; i++) {
		OpenQuestion answeredQuestion = prePopulatedQuestions[i];
		if (questionKey.equals(answeredQuestion.getKey())) {
		    answeredQuestionMatch = answeredQuestion;
		    break;
		}
	    }
	}

	if (answeredQuestionMatch == null) {
	    answeredQuestionMatch = new OpenQuestion(questionKey, questionText, null);

	}
	questions.add(answeredQuestionMatch);
    }

    /**
     * This receiver only asks the view to redraw and changes no question data.
     */
    private final class UpdateBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    invalidate();
	}
    }

    /**
     * Appends one row per question, in list order, to the questions layout, with a one-pixel grey
     * divider between consecutive rows. tracker counts the rows already added, so with 5 questions
     * dividers follow rows 1 to 4 and none follows the last. Existing child views are not removed
     * first.
     */
    private void resetAdapter() {
	LinearLayout layout = (LinearLayout) getLayout().findViewById(R.id.questions_Layout);

	int tracker = 1;
	for (final OpenQuestion profileQuestion : getQuestionslist()) {

	    final QuestionListItem questionListItem = new QuestionListItem(getContext(), profileQuestion);
	    questionListItem.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    Intent intent = new Intent(getContext(), AnswerQuestionActivity.class);
		    intent.putExtra(Settings.QUESTION_PASSED, questionListItem.getProfileQuestion());
		    // Only one row is tracked at a time, so a later tap replaces the earlier one before
		    // its answer arrives.
		    setQuestionViewBeingAnswered(questionListItem);
		    ((OnboardingActivity) getContext()).startActivityForResult(intent, ANSWER_QUESTION_REQUEST_CODE);
		}
	    });
	    questionListItem.setBackgroundResource(android.R.drawable.list_selector_background);
	    layout.addView(questionListItem);

	    if (tracker < getQuestionslist().size()) {
		View divider = new View(getContext());
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
		divider.setBackgroundColor(getResources().getColor(R.color.line_grey));
		layout.addView(divider);
		tracker++;
	    }
	}

    }

    /**
     * A result for the answer request recomputes the selection whatever its resultCode is. Other
     * request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case ANSWER_QUESTION_REQUEST_CODE:
	    updateSelectionData();
	}
    }

    /**
     * The selection becomes the whole question list when Users.hasAnsweredOpenQuestions reports at
     * least one answer. Otherwise it is null.
     */
    private void updateSelectionData() {
	Vector<OpenQuestion> questions = getQuestionslist();
	boolean hasAnsweredQuestions = Users.hasAnsweredOpenQuestions(questions);
	if (hasAnsweredQuestions) {
	    updateUserSelection(questions);
	} else {
	    updateUserSelection(null);
	}
    }

    @Override
    public CharSequence getUserInfoKey() {
	return "openQuestions";
    }

    @Override
    public int getLayoutId() {
	return R.layout.profile_question_activity;
    }

    @Override
    public int getNoteId() {
	return R.string.register_questions_note;
    }

    @Override
    public int getPercentage() {
	// Must stay in step with the progress_86 drawable returned by getProgressImageId.
	return 86;
    }

    @Override
    public boolean isRequired() {
	return false;
    }

    /**
     * Builds {key: {questionKey: answer, ...}} and skips answers without text content. When
     * nothing is answered it sends {key: {"TELL_YOU_LATER": "TELL_YOU_LATER"}} instead. The data
     * argument is not read, because the answers come from the question list. Returns true only
     * when both the response and its user info are non-null.
     */
    @Override
    protected boolean makeUserUpdateRequest(String key, Object data) throws ClientProtocolException, IOException,
	    JSONException {
	JSONObject userUpdateJson = new JSONObject();
	JSONObject openQuestionsJson = new JSONObject();

	Vector<OpenQuestion> openQuestions = getQuestionslist();
	if (Users.hasAnsweredOpenQuestions(openQuestions)) {

	    // loop through and create a JSON object out of every question with
	    // a non-empty answer
	    for (OpenQuestion question : openQuestions) {
		String answer = question.getAnswer();
		if (Text.hasContent(answer)) {
		    openQuestionsJson.put(question.getKey(), answer);
		}
	    }
	} else {
	    // The user has not answered any questions which is okay, send
	    // TELL_YOU_LATER instead
	    openQuestionsJson.put(TELL_YOU_LATER, TELL_YOU_LATER);
	}

	// submit the update request
	userUpdateJson.put(key, openQuestionsJson);
	UserResponse userResponse = UserService.instance().updateUserWithJson(userUpdateJson, getNoConnectionRunnable(),
		getContext());
	return userResponse != null && userResponse.getUserInfo() != null;
    }

    private void setQuestionslist(Vector<OpenQuestion> questionslist) {
	this.questionslist = questionslist;
    }

    private Vector<OpenQuestion> getQuestionslist() {
	return questionslist;
    }

    void setListView(ListView listView) {
	this.listView = listView;
    }

    ListView getListView() {
	return listView;
    }

    @Override
    public int getProgressImageId() {
	return R.drawable.progress_86;
    }

    /**
     * Resumes onboarding here only when a user exists and has no stored open questions at all. A
     * null user gives false, and an empty stored array counts as stored.
     */
    @Override
    public boolean shouldContinueOnboardingHere() {
	User user = getUser();
	return user != null ? user.getOpenQuestions() == null : false;
    }

    @Override
    public AbstractOnboardingView getNextView() {
	return new AboutMeQuestionsOnboardingView(getContext());
    }

    @Override
    public AbstractOnboardingView getPreviousView() {
	return new MatchByMailOnboardingView(getContext());
    }

    @Override
    public String getOmniturePage() {
	return "5questions";
    }

    private class UpdateQuestionViewBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // The tracked row and the answer are read on the receiving thread, and only the captured
	    // values are used in the UI runnable.
	    final QuestionListItem localQuestionView = getQuestionViewBeingAnswered();
	    final String answerExtra = intent.getStringExtra(Settings.UPDATE_QUESTION_ANSWER);
	    final OnboardingActivity activity = (OnboardingActivity) getContext();
	    activity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    // A broadcast that arrives with no tracked row is ignored. A missing answer extra sets
		    // the answer to null. Clearing the tracked row afterward stops a repeat broadcast from
		    // overwriting the same row.
		    if (localQuestionView != null) {
			localQuestionView.getProfileQuestion().setAnswer(answerExtra);
			localQuestionView.removeAllViews();
			localQuestionView.updateView();
			setQuestionViewBeingAnswered(null);
		    }
		}
	    });
	}
    }

    private void setQuestionViewBeingAnswered(QuestionListItem questionViewBeingAnswered) {
	this.questionViewBeingAnswered = questionViewBeingAnswered;
    }

    private QuestionListItem getQuestionViewBeingAnswered() {
	return questionViewBeingAnswered;
    }

}
