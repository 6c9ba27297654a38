/*
 * Income-level step of onboarding: a radio-group page with the income header and no subheader,
 * placed between OccupationOnboardingView and MaritalStatusOnboardingView. It supplies the stored
 * income level for pre-selection, the user-info key "incomeLevel" and a 43 percent progress
 * marker.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

public class IncomeLevelOnboardingView extends AbstractRadioGroupOnboardingView {

	public IncomeLevelOnboardingView(Context context) {
        super(context, R.string.income_note);
    }
	
	@Override
	protected CharSequence getPreSelectedValue(User user) {
		// Returns null without a user, leaving every button unchecked.
		return  (user != null) ? user.getIncomeLevel() : null;
	}
	
	@Override
	protected int getHeaderId() {
		return R.string.income_header;
	}
	
	@Override
	protected int getSubHeaderId() {
		// -1 makes the base class drop the subheader.
		return -1;
	}

    public int getPercentage() {
        // Matches the progress_43 drawable returned below.
        return 43;
    }

    public int getProgressImageId() {
        return R.drawable.progress_43;
    }

    public CharSequence getUserInfoKey() {
        return "incomeLevel";
    }

    public boolean isRequired() {
        return false;
    }

    public AbstractOnboardingView getNextView() {
        return new MaritalStatusOnboardingView(getContext());
    }
    
    @Override
    public AbstractOnboardingView getPreviousView(){
    	return new OccupationOnboardingView(getContext());
    }

    public String getOmniturePage() {
        return "income";
    }
}
