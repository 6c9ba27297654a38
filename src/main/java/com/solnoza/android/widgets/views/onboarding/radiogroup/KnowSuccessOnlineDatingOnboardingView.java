/*
 * Optional radio-group onboarding step at 79% progress that pre-selects the user's stored answer
 * to knowing someone who succeeded with online dating. Going back builds a new
 * UsedOnlineDatingOnboardingView and going forward builds a new MatchByMailOnboardingView, each
 * from this view's context. Its answer is reported under the key knowSuccessOnlineDating.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.MatchByMailOnboardingView;

public class KnowSuccessOnlineDatingOnboardingView extends AbstractRadioGroupOnboardingView {

    public KnowSuccessOnlineDatingOnboardingView(Context context) {
        super(context, R.string.knowsomeone_note);
    }

    @Override
    protected CharSequence getPreSelectedValue(final User user) {
        // A null user returns null rather than throwing.
        if (user != null) {
            return user.getKnowSuccessOnlineDating();
        }
        return null;
    }

    @Override
    protected int getHeaderId() {
        return R.string.knowsomeone_header;
    }

    @Override
    protected int getSubHeaderId() {
        // This step supplies a subheader string, while most of the other radio-group steps return
        // -1 here.
        return R.string.knowsomeone_subheader;
    }

    @Override
    public int getPercentage() {
        // The percentage and the progress image belong together: 79 pairs with progress_79, so
        // changing one without the other would show mismatched progress.
        return 79;
    }

    @Override
    public int getProgressImageId() {
        return R.drawable.progress_79;
    }

    @Override
    public CharSequence getUserInfoKey() {
        return "knowSuccessOnlineDating";
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public AbstractOnboardingView getNextView() {
        return new MatchByMailOnboardingView(getContext());
    }

    @Override
    public AbstractOnboardingView getPreviousView() {
        return new UsedOnlineDatingOnboardingView(getContext());
    }

    @Override
    public String getOmniturePage() {
        return "knowsomeonesuccessful";
    }
}
