/*
 * Base radio-group page for single-choice onboarding steps. initializeViews finds the radio group
 * and installs a hierarchy listener that gives every added button the listener from
 * getOnClickListener. It then runs the superclass setup and fills in or drops the header and
 * subheader from the subclass ids. Buttons built by createSelectableView join the group and so
 * pick up that listener. A checked click records its text with updateUserSelection and, after a
 * 200 ms pause on the UI thread, runs the activity's next-button runnable. The constructor casts
 * the context, so it must be an OnboardingActivity.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.ui.OnboardingActivity;
import com.solnoza.android.widgets.views.CustomSolnozaRadioButton;
import com.solnoza.android.widgets.views.onboarding.AbstractSingleSelectionOnboardingView;

public abstract class AbstractRadioGroupOnboardingView extends AbstractSingleSelectionOnboardingView {

    private RadioGroup radioGroup;
    private boolean selectionClicked;
    /**
     * Kept so that work started off the UI thread can be posted with runOnUiThread and can reach
     * the next-button runnable.
     */
    private OnboardingActivity onboardingActivity;

    public AbstractRadioGroupOnboardingView(Context context, int noteId) {
        super(context, noteId);
        onboardingActivity = (OnboardingActivity) context;
    }

    protected void initializeViews() {
        // Starts the page with no selection; a checked click sets it later.
        updateUserSelection(null);

        setRadioGroup((RadioGroup) getLayout().findViewById(R.id.simple_radiogroup_radiogroup));

        RadioGroup radioGroup = getRadioGroup();
        // Set before super.initializeViews runs so that each button added afterwards, including
        // every one from createSelectableView, gets the subclass's click listener.
        radioGroup.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

            public void onChildViewRemoved(View parent, View child) {
                //Ignore
            }

            public void onChildViewAdded(View parent, View child) {
                child.setOnClickListener(getOnClickListener());
            }
        });

        super.initializeViews();

        TextView headerTextView = (TextView) getLayout().findViewById(R.id.simple_radiogroup_header);
        int headerId = getHeaderId();
        // A header id of 0 or less hides the header entirely.
        if (headerId > 0) {
            headerTextView.setText(getHeaderId());
        } else {
            headerTextView.setVisibility(View.GONE);
        }
        
        TextView subHeaderTextView = (TextView) getLayout().findViewById(R.id.simple_radiogroup_subheader);
        int subHeaderId = getSubHeaderId();
        // Only -1 means no subheader, and the view is then removed from this view rather than
        // hidden; every subclass shown here returns -1.
        if (subHeaderId != -1) {
        	subHeaderTextView.setText(subHeaderId);
        } else {
        	removeView(subHeaderTextView);
        }
    }

    protected View createSelectableView(CharSequence displayableText, int viewIndex) {
        CustomSolnozaRadioButton rb = new CustomSolnozaRadioButton(getContext());
        rb.setButtonDrawable(R.drawable.radiobutton);
        // setPadding takes pixels: 33 on the left, 7 at top and bottom, none on the right.
        rb.setPadding(33, 7, 0, 7);
        rb.setTextColor(getContext().getResources().getColor(R.color.black));
        rb.setText(displayableText);
        // Adding the button to the group fires onChildViewAdded, which attaches the click
        // listener.
        getRadioGroup().addView(rb);
        return rb;
    }
    
    /*
     * Select the RadioButton that the user had selected at some earlier time
     */
    protected void preSelectView(View view){
    	// Depends on the view's id; RadioGroup gives children added without an id a generated one,
    	// so buttons from createSelectableView can be checked this way.
    	getRadioGroup().check(view.getId());
    }
    
    public void updateHeaderText(final int headerTextId){
    	// Posted to the UI thread so that callers on any thread can change the header.
    	onboardingActivity.runOnUiThread(new Runnable(){

			public void run() {
				TextView headerTextView = (TextView) getLayout().findViewById(R.id.simple_radiogroup_header);
				headerTextView.setText(headerTextId);
			}
    		
    	});
    }

    protected View.OnClickListener getOnClickListener() {
    	return new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton button = (RadioButton) v;
                radioButtonClicked(button);
            }
        };
    }

    protected void radioButtonClicked(RadioButton rb) {
        // Unchecked clicks are ignored, so neither the selection nor the page changes.
        if (rb.isChecked()) {
            updateUserSelection(rb.getText().toString());
            // The worker thread only posts to the UI thread; both the pause and the page change
            // run there.
            new Thread(new Runnable(){
    			public void run() {
    	    		if (onboardingActivity != null) {
    	    			onboardingActivity.runOnUiThread(new Runnable(){
    	    				public void run() {
    	    					try {
    								Thread.sleep(200); // sleep enough to show the button click before transitioning
    							} catch (InterruptedException e) {
    								Log.e("Thread Sleep Interrupted", e.getMessage());
    								e.printStackTrace();
    							}
    	    					onboardingActivity.getNextbuttonRunnable().run();
    	    				}
    	    			});
    	    		}
    			}
    		}).start();
        }
    }

    public int getLayoutId() {
        return R.layout.simple_radiogroup_onboarding_layout;
    }

    private void setRadioGroup(RadioGroup radioGroup) {
        this.radioGroup = radioGroup;
    }

    private RadioGroup getRadioGroup() {
        return radioGroup;
    }

    /**
     * Determines whether the selection has been modified by the user
     */
    public void setSelectionClicked(boolean selectionClicked) {
        this.selectionClicked = selectionClicked;
    }

    /**
     * Determines whether the selection has been modified by the user
     */
    public boolean isSelectionClicked() {
        return selectionClicked;
    }
    
    /**
     * Return a string resource id, or 0 or less to hide the header.
     */
    protected abstract int getHeaderId();
    
    /**
     * Return a string resource id, or -1 to remove the subheader.
     */
    protected abstract int getSubHeaderId();

}
