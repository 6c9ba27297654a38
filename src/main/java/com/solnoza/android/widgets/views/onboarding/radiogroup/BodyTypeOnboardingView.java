/*
 * Body-type step of onboarding: a radio-group page with the body header and no subheader, placed
 * between HeightOnboardingView and EyeColorOnboardingView. It supplies the stored body type for
 * pre-selection, the user-info key "bodyType" and an 18 percent progress marker.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.HeightOnboardingView;

public class BodyTypeOnboardingView extends AbstractRadioGroupOnboardingView {

	public BodyTypeOnboardingView(final Context context) {
        super(context, R.string.marital_note);
    }

	@Override
	protected CharSequence getPreSelectedValue(User user) {
		// Returns null when there is no user, so no button is pre-selected.
		return  (user != null) ? user.getBodyType() : null;
	}
	
	@Override
	protected int getHeaderId() {
		return R.string.body_header;
	}
	
	@Override
	protected int getSubHeaderId() {
		// -1 makes the base class remove the subheader view.
		return -1;
	}

    public int getPercentage() {
        // Matches the progress_18 drawable returned below.
        return 18;
    }

    public int getProgressImageId() {
        return R.drawable.progress_18;
    }

    public CharSequence getUserInfoKey() {
        return "bodyType";
    }

    public boolean isRequired() {
        return false;
    }

    public AbstractOnboardingView getNextView() {
        return new EyeColorOnboardingView(getContext());
    }
    
    @Override
    public AbstractOnboardingView getPreviousView(){
    	return new HeightOnboardingView(getContext());
    }

    public String getOmniturePage() {
        return "bodytype";
    }
}
