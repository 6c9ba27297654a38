/*
 * Onboarding step that collects a short single-line headline and a longer free-text description,
 * each with a live remaining-character counter. The constructor wires both fields and pre-fills
 * them from the current user. onContinue requires at least 5 and 50 characters.
 * updateUserOnContinue then packs both texts into a two-element selection array, and
 * makeUserUpdateRequest reads that same array and sends both values in one JSON user update.
 */
package com.solnoza.android.widgets.views.onboarding;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.widgets.views.onboarding.multiselect.AboutMeQuestionsOnboardingView;
import com.solnoza.android.widgets.views.onboarding.radiogroup.HearAboutView;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineOnboardingView extends AbstractOnboardingView {

  public HeadlineOnboardingView(Context context) {
    super(context, R.string.headline_note);

    initializeViews();
  }

  private void initializeViews() {
    TextView header1 = (TextView) getLayout().findViewById(R.id.headline_header1);
    header1.setText(R.string.headline_header1);

    TextView subheader1 = (TextView) getLayout().findViewById(R.id.headline_subheader1);
    subheader1.setText(R.string.headline_subheader1);

    TextView header2 = (TextView) getLayout().findViewById(R.id.headline_header2);
    header2.setText(R.string.headline_header2);

    TextView subheader2 = (TextView) getLayout().findViewById(R.id.headline_subheader2);
    subheader2.setText(R.string.headline_subheader2);

    TextView remainingTextView = (TextView) getLayout().findViewById(R.id.headline_headline_remaining);
    EditText editText = (EditText) getLayout().findViewById(R.id.headline_headline);
    // The watcher is registered before the pre-fill below, so the setText call also fires it and
    // the counter starts from the pre-filled length: a 20-character headline shows 80.
    editText.addTextChangedListener(new EditTextWatcher(remainingTextView, editText, 100, false));


    String prePopHeadline = null;
    String prePopPara = null;

    User user = getUser();

    if (user != null) {
      prePopHeadline = user.getHeadline();
      prePopPara = user.getDescription();
    }

    if (prePopHeadline != null) {
      editText.setText(prePopHeadline);
    }

    // The two locals are reused for the description field. Its watcher allows newlines and counts
    // against 1000 instead of 100.
    remainingTextView = (TextView) getLayout().findViewById(R.id.headline_intro_remaining);
    editText = (EditText) getLayout().findViewById(R.id.headline_intro);
    editText.addTextChangedListener(new EditTextWatcher(remainingTextView, editText, 1000, true));

    if (prePopPara != null) {
      editText.setText(prePopPara);
    }

  }

  @Override
  public int getLayoutId() {
    return R.layout.headline_onboarding;
  }

  @Override
  public int getPercentage() {
    return 93;
  }

  @Override
  public boolean isRequired() {
    return true;
  }

  @Override
  public CharSequence getUserInfoKey() {
    return "headline";
  }

  @Override
  public boolean onContinue() {

    boolean validInput = true;
    EditText editText = (EditText) getLayout().findViewById(R.id.headline_headline);
    EditText introEditText = (EditText) getLayout().findViewById(R.id.headline_intro);

    // The headline is checked first, so only one error message is set at a time. A 3-character
    // headline reports the headline error even if the description is also short.
    if (editText.getText().length() < 5) {
      setErrorMessage("Please enter at least 5 characters for your headline");
      validInput = false;
    } else if (introEditText.getText().length() < 50) {
      setErrorMessage("Please enter at least 50 characters for your description");
      validInput = false;
    }

    return validInput;
  }

  @Override
  public boolean updateUserOnContinue() {
    // Index 0 must be the headline and index 1 the description, because makeUserUpdateRequest
    // reads them in that order.
    setSelectionData(new CharSequence[] { getHeadlineText(), getDescriptionText() });
    return super.updateUserOnContinue();
  }

  private CharSequence getHeadlineText() {
    EditText editText = (EditText) getLayout().findViewById(R.id.headline_headline);
    return editText.getText();
  }

  private CharSequence getDescriptionText() {
    EditText editText = (EditText) getLayout().findViewById(R.id.headline_intro);
    return editText.getText();
  }

  @Override
  protected boolean makeUserUpdateRequest(String key, Object data) throws ClientProtocolException, IOException, JSONException {

    CharSequence[] inputData = (CharSequence[]) data;

    CharSequence headline = inputData[0];
    CharSequence description = inputData[1];

    // The length rules from onContinue are repeated here. Short text returns false without sending
    // any request, even if this is reached without onContinue.
    if (headline.length() < 5 || description.length() < 50) {
      return false;
    }

    JSONObject json = new JSONObject();

    json.put("headline", headline);
    json.put("description", description);

    UserResponse userResponse = UserService.instance().updateUserWithJson(json, getNoConnectionRunnable(), getContext());

    // Success means a non-null response that carries user info. A null response, or one without
    // user info, counts as failure.
    if (userResponse != null && userResponse.getUserInfo() != null) {
      return true;
    }

    return false;
  }

  @Override
  public int getProgressImageId() {
    return R.drawable.progress_93;
  }

  @Override
  public boolean shouldContinueOnboardingHere() {
    User user = getUser();
    // The step is shown when the user lacks either a headline or a description. With no user at
    // all it returns false, so the step is not forced.
    return user != null ? user.getHeadline() == null || user.getDescription() == null : false;
  }

  @Override
  public AbstractOnboardingView getNextView() {
    return new ProfilePictureOnboardingView(getContext());
  }

  @Override
  public AbstractOnboardingView getPreviousView() {
    // Going back leads to the hear-about step when the session preference says it should be shown,
    // and otherwise to the about-me questions.
    return SessionPreferenceService.shouldShowHear(getContext()) ? new HearAboutView(getContext()) : new AboutMeQuestionsOnboardingView(
      getContext());
  }

  @Override
  public String getOmniturePage() {
    return "headlineparagraph";
  }

  /**
   * Keeps a counter label in step with its field and, for single-line fields, removes typed or
   * pasted newlines.
   */
  private class EditTextWatcher implements TextWatcher {

    TextView textView;
    EditText editText;
    int maximumChars;
    boolean allowNewLine;

    public EditTextWatcher(TextView textView, EditText editText, int maximumChars, boolean allowNewLine) {
      this.textView = textView;
      this.editText = editText;
      this.maximumChars = maximumChars;
      this.allowNewLine = allowNewLine;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // No cap is applied here. Text longer than maximumChars shows a negative count: 105
      // characters with a limit of 100 displays -5.
      int remaining = maximumChars - s.length();
      textView.setText(String.valueOf(remaining));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

      // Stripping newlines happens only for fields created with allowNewLine false, which here is
      // the headline.
      if (allowNewLine == false) {
        String text = editText.getText().toString();

        if (text.contains("\n")) {
          text = text.replace("\n", "");

          // setText fires this watcher again. The second pass finds no newline and stops, so the
          // recursion ends after one extra call, and onTextChanged refreshes the counter with the
          // shorter length.
          editText.setText(text);
          // Setting cursor position to the end
          Editable eText = editText.getText();
          int position = eText.length();

          // Replacing the text resets the cursor. Selecting the new length keeps typing after the
          // last character.
          Selection.setSelection(eText, position);
        }

      }

    }
  }
}
