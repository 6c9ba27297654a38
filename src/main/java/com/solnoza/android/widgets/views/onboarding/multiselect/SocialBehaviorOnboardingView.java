/*
 * Configures the multi-select page for the socialBehaviors field with no subheader and no
 * selection cap; it is optional, so continuing with nothing checked stores TELL_YOU_LATER. The
 * user's stored social behaviors are re-checked when the page is built. It reports 64 percent
 * progress with the matching image, returns to the interests page and continues to the vacation
 * page, and its analytics page name differs from its field key.
 */
package com.solnoza.android.widgets.views.onboarding.multiselect;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.VacationOnboardingView;

public class SocialBehaviorOnboardingView extends AbstractMultiSelectOnboardingView {

	public SocialBehaviorOnboardingView(final Context context) {
		super(context, R.string.social_skills_note, R.string.social_skills_header, 0, -1);
	}

	protected CharSequence[] getPrePopulatedValues(final User user) {
		return (user != null) ? user.getSocialBehaviors() : null;
	}

	@Override
	public int getPercentage() {
		return 64;
	}

	@Override
	public int getProgressImageId() {
		return R.drawable.progress_64;
	}

	@Override
	public CharSequence getUserInfoKey() {
		return "socialBehaviors";
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public AbstractOnboardingView getNextView() {
		return new VacationOnboardingView(getContext());
	}

	@Override
	public AbstractOnboardingView getPreviousView() {
		return new InterestOnboardingView(getContext());
	}

	@Override
	public String getOmniturePage() {
		return "socialsetting";
	}

}
