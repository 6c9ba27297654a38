/*
 * Optional radio-group onboarding step at 57% progress that pre-selects the user's stored
 * religion. Going forward builds InterestOnboardingView from the multiselect package. Going back
 * rebuilds ParentalAspirationOnboardingView, which needs the user's kid count to choose its
 * header.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.multiselect.InterestOnboardingView;

public class ReligionOnboardingView extends AbstractRadioGroupOnboardingView {

    public ReligionOnboardingView(final Context context) {
        super(context, R.string.religion_note);
    }

    @Override
    protected CharSequence getPreSelectedValue(final User user) {
        // A null user returns null rather than throwing.
        if (user != null) {
            return user.getReligion();
        }
        return null;
    }

    @Override
    protected int getHeaderId() {
        return R.string.religion_header;
    }

    @Override
    protected int getSubHeaderId() {
        return -1;
    }

    @Override
    public int getPercentage() {
        return 57;
    }

    @Override
    public int getProgressImageId() {
        return R.drawable.progress_57;
    }

    @Override
    public CharSequence getUserInfoKey() {
        return "religion";
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public AbstractOnboardingView getNextView() {
        return new InterestOnboardingView(getContext());
    }

    @Override
    public AbstractOnboardingView getPreviousView() {
        // Passes the current user's kid count so the rebuilt previous step picks its header from
        // the same count. getUser() must be non-null here or this call throws.
        return new ParentalAspirationOnboardingView(getContext(), getUser().getKidsCount());
    }

    @Override
    public String getOmniturePage() {
        return "religion";
    }
}
