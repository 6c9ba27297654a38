/*
 * Configures the multi-select page for the ethnicity field: no subheader, no cap on how many boxes
 * can be checked, and an optional answer, so continuing with nothing checked stores the
 * TELL_YOU_LATER placeholder. It restores choices from the user's stored ethnicity, reports 11
 * percent progress with the matching progress image, and sits between the location and height
 * pages.
 */
package com.solnoza.android.widgets.views.onboarding.multiselect;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.HeightOnboardingView;
import com.solnoza.android.widgets.views.onboarding.LocationOnboardingView;

public class EthnicityOnboardingView extends AbstractMultiSelectOnboardingView {

	public EthnicityOnboardingView(final Context context) {
		super(context, R.string.ethnicity_note, R.string.ethnicity_header, 0, -1);
	}

	protected CharSequence[] getPrePopulatedValues(final User user) {
		return (user != null) ? user.getEthnicity() : null;
	}

	@Override
	public int getPercentage() {
		return 11;
	}

	@Override
	public int getProgressImageId() {
		return R.drawable.progress_11;
	}

	@Override
	public CharSequence getUserInfoKey() {
		return "ethnicity";
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public AbstractOnboardingView getNextView() {
		return new HeightOnboardingView(getContext());
	}

	@Override
	public AbstractOnboardingView getPreviousView() {
		return new LocationOnboardingView(getContext());
	}

	@Override
	public String getOmniturePage() {
		return "ethnicity";
	}

}
