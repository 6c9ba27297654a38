/*
 * Configures the multi-select page for the interests field with no subheader and no selection cap;
 * answering is optional, so an empty choice is saved as TELL_YOU_LATER. Stored interests are
 * re-checked when the page is built. It reports 61 percent progress with the matching image, links
 * back to the religion page and forward to the social-behavior page, whose previous page is this
 * one.
 */
package com.solnoza.android.widgets.views.onboarding.multiselect;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.radiogroup.ReligionOnboardingView;

public class InterestOnboardingView extends AbstractMultiSelectOnboardingView {

	public InterestOnboardingView(final Context context) {
		super(context, R.string.hobbies_note, R.string.hobbies_header, 0, -1);
	}

	protected CharSequence[] getPrePopulatedValues(final User user) {
		return (user != null) ? user.getInterests() : null;
	}

	@Override
	public int getPercentage() {
		return 61;
	}

	@Override
	public int getProgressImageId() {
		return R.drawable.progress_61;
	}

	@Override
	public CharSequence getUserInfoKey() {
		return "interests";
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public AbstractOnboardingView getNextView() {
		return new SocialBehaviorOnboardingView(getContext());
	}

	@Override
	public AbstractOnboardingView getPreviousView() {
		return new ReligionOnboardingView(getContext());
	}

	@Override
	public String getOmniturePage() {
		return "interests";
	}

}
