/*
 * Optional radio-group onboarding step at 39% progress that pre-selects the user's stored
 * occupation, using the living_* note and header strings. It sits between EducationOnboardingView
 * (back) and IncomeLevelOnboardingView (forward), and it reports its page as job.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

public class OccupationOnboardingView extends AbstractRadioGroupOnboardingView {

    public OccupationOnboardingView(final Context context) {
        super(context, R.string.living_note);
    }

    @Override
    protected CharSequence getPreSelectedValue(final User user) {
        // A null user returns null rather than throwing.
        if (user != null) {
            return user.getOccupation();
        }
        return null;
    }

    @Override
    protected int getHeaderId() {
        return R.string.living_header;
    }

    @Override
    protected int getSubHeaderId() {
        // -1 means this step has no subheader string.
        return -1;
    }

    @Override
    public int getPercentage() {
        return 39;
    }

    @Override
    public int getProgressImageId() {
        return R.drawable.progress_39;
    }

    @Override
    public CharSequence getUserInfoKey() {
        // This user-info key differs from the page name job returned below, so the two values are
        // not interchangeable.
        return "occupation";
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public AbstractOnboardingView getNextView() {
        return new IncomeLevelOnboardingView(getContext());
    }

    @Override
    public AbstractOnboardingView getPreviousView() {
        return new EducationOnboardingView(getContext());
    }

    @Override
    public String getOmniturePage() {
        return "job";
    }
}
