/*
 * Optional radio-group onboarding step at 75% progress that pre-selects whether the user has used
 * an online dating site. Going back builds MovieOnboardingView and going forward builds
 * KnowSuccessOnlineDatingOnboardingView. That next step's back navigation returns here, so the two
 * steps link in both directions.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.MovieOnboardingView;

public class UsedOnlineDatingOnboardingView extends AbstractRadioGroupOnboardingView {

    public UsedOnlineDatingOnboardingView(Context context) {
        super(context, R.string.used_online_note);
    }

    @Override
    protected CharSequence getPreSelectedValue(final User user) {
        // A null user returns null rather than throwing.
        if (user != null) {
            return user.getUsedOnlineDatingSite();
        }
        return null;
    }

    @Override
    protected int getHeaderId() {
        return R.string.used_online_header;
    }

    @Override
    protected int getSubHeaderId() {
        return -1;
    }

    @Override
    public int getPercentage() {
        // 75 sits just below the 79 of the following step, so shown progress rises as the user
        // moves forward; it must stay matched with progress_75.
        return 75;
    }

    @Override
    public int getProgressImageId() {
        return R.drawable.progress_75;
    }

    @Override
    public CharSequence getUserInfoKey() {
        return "usedOnlineDatingSite";
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public AbstractOnboardingView getNextView() {
        return new KnowSuccessOnlineDatingOnboardingView(getContext());
    }

    @Override
    public AbstractOnboardingView getPreviousView() {
        return new MovieOnboardingView(getContext());
    }

    @Override
    public String getOmniturePage() {
        return "usedonlinedating";
    }
}
