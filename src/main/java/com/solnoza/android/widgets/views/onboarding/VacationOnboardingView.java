/*
 * Runs a single-choice vacation-type step whose six options are fixed TextViews in the layout.
 * Selecting an option marks its view, stores the view's tag as the user's selection, and about a
 * second later runs the activity's next-button action. initializeViews clears any selection before
 * the superclass setup. createSelectableView and preSelectView are overrides that connect option
 * indexes to views and reselect a stored value.
 */
package com.solnoza.android.widgets.views.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.ui.OnboardingActivity;
import com.solnoza.android.widgets.views.onboarding.multiselect.SocialBehaviorOnboardingView;

public class VacationOnboardingView extends AbstractSingleSelectionOnboardingView {
    /**
     * Option index i maps to the view with this id, so the order here fixes which view each option
     * uses. An index above 5 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] VACATION_IDS = { R.id.vaca_beach, R.id.vaca_hiking, R.id.vaca_skiing, R.id.vaca_home,
	    R.id.vaca_europe, R.id.vaca_asia };

    private View selectedView;
    private OnboardingActivity onboardingActivity;

    public VacationOnboardingView(Context context) {
	super(context, R.string.vacation_note);
	onboardingActivity = (OnboardingActivity) context;
    }

    /**
     * Each tap starts its own thread, which sleeps 1000 ms and then runs the next-button runnable
     * on the UI thread. An interrupted sleep only prints the stack trace and still advances.
     */
    public class SelectionClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	    selectVacation(v);

	    // Wait briefly, then move on to the next view
	    new Thread(new Runnable() {
		public void run() {
		    try {
			Thread.sleep(1000);

		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }
		    onboardingActivity.runOnUiThread(new Runnable() {
			public void run() {
			    onboardingActivity.getNextbuttonRunnable().run();
			}
		    });
		}

	    }).start();
	}
    }

    @Override
    public CharSequence getUserInfoKey() {
	return "vacationType";
    }

    @Override
    protected CharSequence getPreSelectedValue(User user) {
	// Returns the stored vacation type, or null when there is no user or no stored type.
	return user != null && user.getVacationType() != null ? user.getVacationType() : null;
    }

    @Override
    protected void initializeViews() {
	// Clears any earlier selection before the stored one is selected.
	updateUserSelection(null);
	super.initializeViews();
	((TextView) getLayout().findViewById(R.id.header)).setText(R.string.vacation_header);
    }

    @Override
    protected View createSelectableView(CharSequence displayableText, int index) {
	TextView vacationView = (TextView) getLayout().findViewById(VACATION_IDS[index]);
	vacationView.setOnClickListener(new SelectionClickListener());
	return vacationView;
    }

    @Override
    protected void preSelectView(View preSelectedView) {
	selectVacation(preSelectedView);
    }

    /**
     * Tapping the view that is already selected does nothing. Otherwise the previous view is
     * deselected and the new one is selected and recorded. The view's tag, not its shown text,
     * becomes the selection, so every option view needs a String tag or the cast fails.
     */
    private void selectVacation(View v) {
	// Ignore if already selected
	if (v != getSelectedView()) {
	    if (getSelectedView() != null) {
		getSelectedView().setSelected(false);
	    }
	    v.setSelected(true);
	    setSelectedView(v);

	    TextView textView = (TextView) v;
	    updateUserSelection((String) textView.getTag());
	}
    }

    @Override
    public int getLayoutId() {
	return R.layout.vacation_onboarding_layout;
    }

    @Override
    public int getPercentage() {
	return 68;
    }

    @Override
    public boolean isRequired() {
	return false;
    }

    @Override
    public int getProgressImageId() {
	return R.drawable.progress_68;
    }

    private static final String TELL_YOU_LATER = "TELL_YOU_LATER";

    private void setSelectedView(View selectedView) {
	this.selectedView = selectedView;
    }

    private View getSelectedView() {
	return selectedView;
    }

    @Override
    public AbstractOnboardingView getNextView() {
	return new MovieOnboardingView(getContext());
    }

    @Override
    public AbstractOnboardingView getPreviousView() {
	return new SocialBehaviorOnboardingView(getContext());
    }

    @Override
    public String getOmniturePage() {
	return "vacation";
    }

}
