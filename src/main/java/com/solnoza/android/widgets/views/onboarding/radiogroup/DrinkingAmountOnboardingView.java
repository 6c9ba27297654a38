/*
 * Drinking-amount step of onboarding: a radio-group page with the drink header and no subheader,
 * placed between SmokingAmountOnboardingView and EducationOnboardingView. It supplies the stored
 * drinking amount for pre-selection, the user-info key "drinkingAmount" and a 32 percent progress
 * marker.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

public class DrinkingAmountOnboardingView extends AbstractRadioGroupOnboardingView {

	public DrinkingAmountOnboardingView(Context context) {
        super(context, R.string.drink_note);
    }
	
	@Override
	protected CharSequence getPreSelectedValue(User user) {
		// A missing user yields null, leaving every button unchecked.
		return  (user != null) ? user.getDrinkingAmount() : null;
	}
	
	@Override
	protected int getHeaderId() {
		return R.string.drink_header;
	}
	
	@Override
	protected int getSubHeaderId() {
		// -1 tells the base class to drop the subheader.
		return -1;
	}

    public int getPercentage() {
        return 32;
    }

    public int getProgressImageId() {
        return R.drawable.progress_32;
    }

    public CharSequence getUserInfoKey() {
        return "drinkingAmount";
    }

    public boolean isRequired() {
        // False lets the user leave this step without answering.
        return false;
    }

    public AbstractOnboardingView getNextView() {
        return new EducationOnboardingView(getContext());
    }
    
    @Override
    public AbstractOnboardingView getPreviousView(){
    	return new SmokingAmountOnboardingView(getContext());
    }

    public String getOmniturePage() {
        return "drinking";
    }
}
