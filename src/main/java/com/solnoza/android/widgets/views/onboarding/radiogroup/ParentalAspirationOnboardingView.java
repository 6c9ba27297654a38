/*
 * Optional radio-group onboarding step at 54% progress about wanting children, whose header
 * wording depends on whether the user already has kids. The constructor takes a kid count to
 * choose the header text. getOmniturePage repeats the same test against the user's current kid
 * count. KidsOnboardingView is the back step and ReligionOnboardingView the forward step.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

public class ParentalAspirationOnboardingView extends AbstractRadioGroupOnboardingView {

    public ParentalAspirationOnboardingView(final Context context, final int kidsCount) {
        super(context, R.string.morekids_note);
        // A kidsCount of 2 selects morekids_header2, while 0 or any negative count selects
        // morekids_header1.
        if (kidsCount > 0) {
            updateHeaderText(R.string.morekids_header2);
        } else {
            updateHeaderText(R.string.morekids_header1);
        }
    }
    
    @Override
    protected CharSequence getPreSelectedValue(final User user) {
        // A null user returns null rather than throwing.
        if (user != null) {
            return user.getParentalAspiration();
        }
        return null;
    }

    @Override
    protected int getHeaderId() {
        // Always the no-kids header id; the constructor's updateHeaderText call is what switches
        // to header2 when kids are present.
        return R.string.morekids_header1;
    }

    @Override
    protected int getSubHeaderId() {
        return -1;
    }

    @Override
    public int getPercentage() {
        return 54;
    }

    @Override
    public int getProgressImageId() {
        return R.drawable.progress_54;
    }

    @Override
    public CharSequence getUserInfoKey() {
        return "parentalAspiration";
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public AbstractOnboardingView getNextView() {
        return new ReligionOnboardingView(getContext());
    }

    @Override
    public AbstractOnboardingView getPreviousView() {
        return new KidsOnboardingView(getContext());
    }

    @Override
    public String getOmniturePage() {
        // Reads the kid count from getUser() at call time rather than from the constructor
        // argument, so this dereferences the user and throws if getUser() returns null.
        return (getUser().getKidsCount() > 0) ? "wantmorekids" : "wantkids";
    }
}
