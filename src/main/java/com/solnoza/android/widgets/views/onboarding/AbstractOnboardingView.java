package com.solnoza.android.widgets.views.onboarding;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.OnboardingActivity;

import java.io.IOException;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * One step of onboarding, shown by OnboardingActivity. The step's layout is inflated into this view
 * when it is built. The step keeps the member's current answer, sends it to the server on Continue
 * under getUserInfoKey(), and names the steps before and after it.
 */
public abstract class AbstractOnboardingView extends LinearLayout {

	private static final String TAG = "AbstractOnboardingView";

	/**
	 * Sent for an optional step left unanswered.
	 */
	private static final String TELL_YOU_LATER = "TELL_YOU_LATER";

	private final int noteId;
	private volatile Object selectionData;
	private volatile String errorMessage;
	private volatile Runnable noConnectionRunnable;

	/**
	 * Inflates getLayoutId() into this view, so subclass constructors can look up their views at
	 * once. noteId is the string shown on the note above the step; 0 shows no note.
	 */
	public AbstractOnboardingView(Context context, int noteId) {
		super(context);
		this.noteId = noteId;
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
	}

	/**
	 * The layout resource holding this step's views.
	 */
	public abstract int getLayoutId();

	/**
	 * Progress shown as "NN% complete" while this step is current.
	 */
	public abstract int getPercentage();

	/**
	 * Drawable of the progress bar matching getPercentage().
	 */
	public abstract int getProgressImageId();

	/**
	 * A required step cannot be skipped and always shows "Continue".
	 */
	public abstract boolean isRequired();

	/**
	 * The user field this step answers, as named in the server's JSON.
	 */
	public abstract CharSequence getUserInfoKey();

	/**
	 * The page name tracked when this step is shown.
	 */
	public abstract String getOmniturePage();

	/**
	 * Whether onboarding should stop at this step, that is the member has not answered it yet.
	 */
	public abstract boolean shouldContinueOnboardingHere();

	/**
	 * Builds the step that follows this one.
	 */
	public abstract AbstractOnboardingView getNextView();

	/**
	 * Builds the step before this one.
	 */
	public abstract AbstractOnboardingView getPreviousView();

	/**
	 * False only on the last step.
	 */
	public boolean hasNextView() {
		return true;
	}

	/**
	 * False only on the first step, which hides the Back button.
	 */
	public boolean hasPreviousView() {
		return true;
	}

	/**
	 * The group that holds this step's inflated layout, which is this view itself.
	 */
	protected ViewGroup getLayout() {
		return this;
	}

	/**
	 * The session user as stored now. It is read again on every call, so answers saved by earlier
	 * steps are seen.
	 */
	protected User getUser() {
		return UserStore.instance().loadSessionUser(getContext());
	}

	public int getNoteId() {
		return noteId;
	}

	/**
	 * Tracks that this step was shown.
	 */
	public void sendTracker() {
		FlurryTracker.track(FlurryTracker.CATEGORY_ONBOARDING, getOmniturePage());
	}

	/**
	 * Records the member's answer and sets the Continue button to match: on an optional step it
	 * reads "Continue" once something is chosen and offers to skip otherwise. May be called from
	 * any thread.
	 */
	protected void updateUserSelection(Object selection) {
		setSelectionData(selection);
		if (!isRequired()) {
			setNextButton(isSelectionMade() ? 1 : 2);
		}
	}

	/**
	 * Sets the data sent on Continue, without touching the button.
	 */
	protected void setSelectionData(Object selectionData) {
		this.selectionData = selectionData;
	}

	protected Object getSelectionData() {
		return selectionData;
	}

	/**
	 * True when an answer other than TELL_YOU_LATER has been recorded.
	 */
	public boolean isSelectionMade() {
		Object data = getSelectionData();
		if (data == null || TELL_YOU_LATER.equals(data)) {
			return false;
		}
		if (data instanceof Vector) {
			Vector<?> values = (Vector<?>) data;
			return !values.isEmpty() && !(values.size() == 1 && TELL_YOU_LATER.equals(values.firstElement()));
		}
		return true;
	}

	/**
	 * Sets the Continue button: 1 shows "Continue", any other id the skip wording.
	 */
	protected void setNextButton(int id) {
		((OnboardingActivity) getContext()).setNextButton(id);
	}

	/**
	 * The message shown in the error banner when onContinue returns false; blank shows none.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Run by the requests of this step when there is no network.
	 */
	protected Runnable getNoConnectionRunnable() {
		return noConnectionRunnable;
	}

	public void setNoConnectionRunnable(Runnable noConnectionRunnable) {
		this.noConnectionRunnable = noConnectionRunnable;
	}

	/**
	 * Checks the input on the UI thread when Continue is pressed. False keeps the step and shows
	 * getErrorMessage().
	 */
	public boolean onContinue() {
		return true;
	}

	/**
	 * Sends the answer to the server; runs on a worker thread. A required step without an answer
	 * fails, and an optional one sends TELL_YOU_LATER. Returns true when the server took it.
	 */
	public boolean updateUserOnContinue() {
		Object data = getSelectionData();
		if (data == null) {
			if (isRequired()) {
				return false;
			}
			data = TELL_YOU_LATER;
		}

		try {
			return makeUserUpdateRequest(getUserInfoKey().toString(), data);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Could not update " + getUserInfoKey(), e);
		} catch (IOException e) {
			Log.e(TAG, "Could not update " + getUserInfoKey(), e);
		} catch (JSONException e) {
			Log.e(TAG, "Could not update " + getUserInfoKey(), e);
		}
		return false;
	}

	/**
	 * Sends data, a displayable value or a Vector of them, as the value of key. True when the
	 * server answers with the updated user.
	 */
	protected boolean makeUserUpdateRequest(String key, Object data) throws ClientProtocolException, IOException,
			JSONException {
		UserResponse userResponse = UserService.instance().updateUserField(key, data, getNoConnectionRunnable(),
				getContext());
		return userResponse != null && userResponse.getUserInfo() != null;
	}

	/**
	 * Receives the results of activities this step started through OnboardingActivity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Builds the activity's dialog with this id while this step is current; null for none.
	 */
	public Dialog onCreateDialog(int id) {
		return null;
	}

}
