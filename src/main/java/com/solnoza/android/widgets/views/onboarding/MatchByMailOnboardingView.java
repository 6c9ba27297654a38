/*
 * Shows one checkbox for opting into match-by-mail and maps it to the user's mbmFrequency field.
 * The box starts checked unless there is no user or the stored value is null or NONE. On continue,
 * the checked state becomes DEFAULT or NONE as the selection before the base class continues.
 * makeUserUpdateRequest wraps the key and value into a one-field JSON body for the user service.
 * Onboarding resumes on this step only when the stored value is NONE.
 */
package com.solnoza.android.widgets.views.onboarding;

import android.content.Context;
import android.widget.CheckBox;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.widgets.views.onboarding.radiogroup.KnowSuccessOnlineDatingOnboardingView;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * when initalizing a user's Mbm (match-by-mail 'click box') value, 
 * you should follow these rules:
 * if the user gets the mail, his value should be DEFAULT.
 * if the user doesn't get the mail, his value should be NONE.
 *
 */
public class MatchByMailOnboardingView extends AbstractOnboardingView {
	
	private static final String DEFAULT = "DEFAULT";
	private static final String NONE = "NONE";
	
	public MatchByMailOnboardingView(Context context) {
		super(context, 0);
		// Runs after super(...) returns, because it looks up the checkbox in this view.
		prepopulateValues();
	}		

	public void prepopulateValues() {
		User user = getUser();
		CheckBox box = (CheckBox) findViewById(R.id.mbm_checkbox);
		// The NONE comparison ignores case, so "none" also leaves the box unchecked, while any
		// other non-null value, such as DEFAULT, checks it.
		box.setChecked(user == null || user.getMbmFrequency() == null || user.getMbmFrequency().equalsIgnoreCase(NONE) ? false : true);
	}

	@Override
	public int getNoteId() {
		return R.string.mbm_note;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.mbm_layout;
	}

	@Override
	public AbstractOnboardingView getNextView() {
		return new RegistrationQuestionsView(getContext());		
	}
	
	@Override
	public int getPercentage() {
		return 79;
	}

	@Override
	public AbstractOnboardingView getPreviousView() {
		return new KnowSuccessOnlineDatingOnboardingView(getContext());
	}
	
	@Override
	public int getProgressImageId() {
		return R.drawable.progress_79;
	}

	@Override
	public CharSequence getUserInfoKey() {
		return "mbmFrequency";
	}

	@Override
	public boolean isRequired() {
		return true;
	}
	
	@Override
	public boolean shouldContinueOnboardingHere() {
		User user = getUser();
		// A null mbmFrequency gives false here, so a user whose box shows unchecked only because
		// nothing is stored does not resume on this step.
		return user != null && NONE.equalsIgnoreCase(user.getMbmFrequency());
	}
	
	@Override
	public boolean updateUserOnContinue() {
		CheckBox box = (CheckBox) findViewById(R.id.mbm_checkbox);
		// The selection is set before the base call so that call works with this choice.
		if (box.isChecked()) {
			setSelectionData(DEFAULT);			
		} else {
			setSelectionData(NONE);
		}
		
		return super.updateUserOnContinue();
	}


	@Override
	protected boolean makeUserUpdateRequest(String key, Object data) throws ClientProtocolException, IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put(key, data);
		UserResponse r = UserService.instance().updateUserWithJson(json, getNoConnectionRunnable(), getContext());
		// Success needs both a response and its user info; JSON or network exceptions are not
		// caught here and go to the caller.
		return r != null && r.getUserInfo() != null;
	}
	
	@Override
	public String getOmniturePage() {
		return "mbmoptin";
	}
}
