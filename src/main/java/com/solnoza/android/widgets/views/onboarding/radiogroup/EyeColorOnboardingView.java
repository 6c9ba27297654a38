/*
 * Eye-color step of onboarding: a radio-group page with the eye-color header and no subheader,
 * placed between BodyTypeOnboardingView and HairColorOnboardingView. It supplies the stored eye
 * color for pre-selection, the user-info key "eyeColor" and a 21 percent progress marker.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

public class EyeColorOnboardingView extends AbstractRadioGroupOnboardingView {

    public EyeColorOnboardingView(final Context context) {
        super(context, R.string.eyecolor_note);
    }

	@Override
	protected CharSequence getPreSelectedValue(User user) {
		// Gives null when the user is absent, so nothing is pre-checked.
		return (user != null) ? user.getEyeColor() : null;
	}
	
	@Override
	protected int getHeaderId() {
		return R.string.eyecolor_header;
	}
	
	@Override
	protected int getSubHeaderId() {
		// -1 makes the base class remove the subheader.
		return -1;
	}

    public int getPercentage() {
        // Matches the progress_21 drawable below.
        return 21;
    }

    public int getProgressImageId() {
        return R.drawable.progress_21;
    }

    public CharSequence getUserInfoKey() {
        return "eyeColor";
    }

    public boolean isRequired() {
        return false;
    }

    public AbstractOnboardingView getNextView() {
        return new HairColorOnboardingView(getContext());
    }
    
    @Override
    public AbstractOnboardingView getPreviousView(){
    	return new BodyTypeOnboardingView(getContext());
    }

    public String getOmniturePage() {
        return "eyes";
    }
}
