/*
 * "How did you hear about us" step of onboarding: a radio-group page with its own header and no
 * subheader, placed between AboutMeQuestionsOnboardingView and HeadlineOnboardingView. It supplies
 * the stored answer for pre-selection, the user-info key "howHearAboutUs" and an 86 percent
 * progress marker. It is the only step in this group marked required.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.HeadlineOnboardingView;
import com.solnoza.android.widgets.views.onboarding.multiselect.AboutMeQuestionsOnboardingView;

public class HearAboutView extends AbstractRadioGroupOnboardingView {

	public HearAboutView(Context context) {
        super(context, R.string.hearabout_note);
    }

	@Override
	protected int getHeaderId() {
		return R.string.hearabout_header;
	}

	@Override
	protected int getSubHeaderId() {
		// -1 asks the base class to remove the subheader.
		return -1;
	}

	@Override
	protected CharSequence getPreSelectedValue(User user) {
        // Null when there is no user, so nothing is pre-selected.
        return (user != null) ? user.getHowHearAboutUs() : null;
    }

	@Override
	public AbstractOnboardingView getNextView() {
		return new HeadlineOnboardingView(getContext());
	}

	@Override
	public String getOmniturePage() {
		return "hearAboutUs";
	}

	@Override
	public int getPercentage() {
		return 86;
	}

	@Override
	public AbstractOnboardingView getPreviousView() {
		return new AboutMeQuestionsOnboardingView(getContext());
	}

	@Override
	public int getProgressImageId() {
		return R.drawable.progress_86;
	}

	@Override
	public CharSequence getUserInfoKey() {
		return "howHearAboutUs";
	}

	@Override
	public boolean isRequired() {
		// True, unlike the other radio-group steps shown, so this answer cannot be skipped.
		return true;
	}

}
