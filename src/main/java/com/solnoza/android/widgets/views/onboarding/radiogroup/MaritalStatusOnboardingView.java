/*
 * Optional radio-group onboarding step at 46% progress that pre-selects the user's stored marital
 * status under the key maritalStatus. Going back builds a new IncomeLevelOnboardingView and going
 * forward builds a new KidsOnboardingView, each from this view's context.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

public class MaritalStatusOnboardingView extends AbstractRadioGroupOnboardingView {

    public MaritalStatusOnboardingView(final Context context) {
        super(context, R.string.marital_note);
    }

    @Override
    protected CharSequence getPreSelectedValue(final User user) {
        // A null user returns null rather than throwing.
        if (user != null) {
            return user.getMaritalStatus();
        }
        return null;
    }

    @Override
    protected int getHeaderId() {
        return R.string.marital_header;
    }

    @Override
    protected int getSubHeaderId() {
        // Returns -1 in place of a subheader string id because this step has none;
        // KnowSuccessOnlineDatingOnboardingView shows the other case, returning a real id.
        return -1;
    }

    @Override
    public int getPercentage() {
        // 46 must stay matched with progress_46 below.
        return 46;
    }

    @Override
    public int getProgressImageId() {
        return R.drawable.progress_46;
    }

    @Override
    public CharSequence getUserInfoKey() {
        return "maritalStatus";
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public AbstractOnboardingView getNextView() {
        return new KidsOnboardingView(getContext());
    }

    @Override
    public AbstractOnboardingView getPreviousView() {
        return new IncomeLevelOnboardingView(getContext());
    }

    @Override
    public String getOmniturePage() {
        return "maritalstatus";
    }
}
