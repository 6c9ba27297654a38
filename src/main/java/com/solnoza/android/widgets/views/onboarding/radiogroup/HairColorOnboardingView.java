/*
 * Hair-color step of onboarding: a radio-group page with the hair-color header and no subheader,
 * placed between EyeColorOnboardingView and SmokingAmountOnboardingView. It supplies the stored
 * hair color for pre-selection, the user-info key "hairColor" and a 25 percent progress marker.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

public class HairColorOnboardingView extends AbstractRadioGroupOnboardingView {

	public HairColorOnboardingView(final Context context) {
        super(context, R.string.hair_note);
    };

	@Override
	protected CharSequence getPreSelectedValue(User user) {
		// A null user yields null, so no button starts checked.
		return (user != null) ? user.getHairColor() : null;
	}
	
	@Override
	protected int getHeaderId() {
		return R.string.haircolor_header;
	}
	
	@Override
	protected int getSubHeaderId() {
		// -1 removes the subheader view in the base class.
		return -1;
	}

    public int getPercentage() {
        // Matches the progress_25 drawable below.
        return 25;
    }

    public int getProgressImageId() {
        return R.drawable.progress_25;
    }

    public CharSequence getUserInfoKey() {
        return "hairColor";
    }

    public boolean isRequired() {
        return false;
    }

    public AbstractOnboardingView getNextView() {
        return new SmokingAmountOnboardingView(getContext());
    }
    
    @Override
    public AbstractOnboardingView getPreviousView(){
    	return new EyeColorOnboardingView(getContext());
    }

    public String getOmniturePage() {
        return "hair";
    }
}
