package com.solnoza.android.widgets.views.onboarding;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.SharedJsonKeys;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.text.Text;

/**
 * First onboarding step, asking the member's first name. The field starts with the name already
 * stored, and a blank name cannot be sent.
 */
public class FirstNameOnboardingView extends AbstractOnboardingView {

	public FirstNameOnboardingView(Context context) {
		super(context, R.string.firstname_note);

		initializeViews();
	}

	private void initializeViews() {
		TextView header = (TextView) getLayout().findViewById(R.id.simple_edittext_header);
		header.setText(R.string.firstname_header);

		User user = getUser();
		if (user != null && user.getFirstName() != null) {
			getFirstNameEditText().setText(user.getFirstName());
		}
	}

	private EditText getFirstNameEditText() {
		return (EditText) getLayout().findViewById(R.id.simple_edittext_edittext);
	}

	/**
	 * Takes the typed name, without surrounding spaces, as the answer. A blank name shows an error.
	 */
	@Override
	public boolean onContinue() {
		String firstName = getFirstNameEditText().getText().toString();
		if (Text.isNullOrWhiteSpace(firstName)) {
			setErrorMessage("Please enter your first name");
			return false;
		}

		setSelectionData(firstName.trim());
		return true;
	}

	/**
	 * Sends the name on its own, e.g. {"firstName": "Anna"}.
	 */
	@Override
	protected boolean makeUserUpdateRequest(String key, Object data) throws ClientProtocolException, IOException,
			JSONException {
		JSONObject json = new JSONObject();
		json.put(key, data.toString());

		UserResponse userResponse = UserService.instance().updateUserWithJson(json, getNoConnectionRunnable(), getContext());
		return userResponse != null && userResponse.getUserInfo() != null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.simple_edittext_onboarding_layout;
	}

	@Override
	public int getPercentage() {
		return 1;
	}

	@Override
	public int getProgressImageId() {
		return R.drawable.progress_1;
	}

	@Override
	public boolean isRequired() {
		return true;
	}

	@Override
	public CharSequence getUserInfoKey() {
		return SharedJsonKeys.KEY_FIRST_NAME;
	}

	/**
	 * Stops here while the member has no first name.
	 */
	@Override
	public boolean shouldContinueOnboardingHere() {
		User user = getUser();
		return user == null || Text.isNullOrWhiteSpace(user.getFirstName());
	}

	/**
	 * This is the first step, so there is none before it.
	 */
	@Override
	public boolean hasPreviousView() {
		return false;
	}

	@Override
	public AbstractOnboardingView getPreviousView() {
		return null;
	}

	@Override
	public AbstractOnboardingView getNextView() {
		return new LocationOnboardingView(getContext());
	}

	@Override
	public String getOmniturePage() {
		return "firstname";
	}

}
