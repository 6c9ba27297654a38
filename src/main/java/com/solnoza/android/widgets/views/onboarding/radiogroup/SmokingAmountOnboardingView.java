/*
 * Optional radio-group onboarding step at 29% progress that pre-selects the user's stored smoking
 * amount and reports its page as smoking. It sits between HairColorOnboardingView (back) and
 * DrinkingAmountOnboardingView (forward), building each neighbour anew on navigation.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

public class SmokingAmountOnboardingView extends AbstractRadioGroupOnboardingView {

    public SmokingAmountOnboardingView(final Context context) {
        super(context, R.string.smoke_note);
    }

    @Override
    protected CharSequence getPreSelectedValue(final User user) {
        // A null user returns null rather than throwing.
        if (user != null) {
            return user.getSmokingAmount();
        }
        return null;
    }

    @Override
    protected int getHeaderId() {
        return R.string.smoke_header;
    }

    @Override
    protected int getSubHeaderId() {
        return -1;
    }

    @Override
    public int getPercentage() {
        // This is the lowest percentage among these radio-group steps, and it must stay paired
        // with progress_29.
        return 29;
    }

    @Override
    public int getProgressImageId() {
        return R.drawable.progress_29;
    }

    @Override
    public CharSequence getUserInfoKey() {
        return "smokingAmount";
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public AbstractOnboardingView getNextView() {
        return new DrinkingAmountOnboardingView(getContext());
    }

    @Override
    public AbstractOnboardingView getPreviousView() {
        return new HairColorOnboardingView(getContext());
    }

    @Override
    public String getOmniturePage() {
        return "smoking";
    }
}
