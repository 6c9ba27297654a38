/*
 * Parental-status step of onboarding that adds a kids-count spinner below the radio group. A "yes"
 * answer reveals the spinner view and waits. Any other answer hides it, zeroes the count and
 * passes the button to radioButtonClicked so the page can advance. The spinner listener and the
 * count stored on the user from getUser fill numSelectedKids. makeUserUpdateRequest sends that
 * count as "kidsCount" with the status, and getNextView hands it to
 * ParentalAspirationOnboardingView, the step after MaritalStatusOnboardingView.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.text.Text;

public class KidsOnboardingView extends AbstractRadioGroupOnboardingView {

    /**
     * Created lazily by getSecondaryKidsView, so code reads it through that getter rather than the
     * field.
     */
    private View secondaryKidsView;
    /**
     * Stays 0 until the spinner reports a choice; a non-yes answer resets it to 0.
     */
    private int numSelectedKids;

    public KidsOnboardingView(Context context) {
        super(context, R.string.kids_note);
    }

    @Override
    protected void initializeViews() {
        // The listener is attached before the pre-selection below so that selection changes feed
        // numSelectedKids; parseInt expects every spinner item to read as a whole number.
        Spinner spinner = (Spinner) getSecondaryKidsView().findViewById(R.id.kids2_spinner);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        setNumSelectedKids(Integer.parseInt(adapterView.getSelectedItem().toString()));
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                        //Not needed.
                    }
                }
        );

        int prePopulatedNumKids = 0;
        User user = getUser();
        if (user != null) {
            prePopulatedNumKids = user.getKidsCount();
        }

        if(prePopulatedNumKids > 0) {
            // Spinner position is the count minus one, so a stored count of 3 selects position 2;
            // counts of 0 or less leave the spinner and view untouched.
            spinner.setSelection(prePopulatedNumKids - 1);

            View secondaryView = getSecondaryKidsView();
            secondaryView.setVisibility(View.VISIBLE);
            // Adds the view only when it has no parent, since a view can belong to just one parent
            // at a time.
            if (secondaryView.getParent() == null) {
                LinearLayout contentLayout = (LinearLayout)findViewById(R.id.simple_radiogroup_background_layout);
                contentLayout.addView(secondaryView);
            }
        }

        // Runs after the kids view is prepared, so the base setup of the radio group and its
        // listeners comes last.
        super.initializeViews();
    }

    @Override
	protected CharSequence getPreSelectedValue(User user) {
		return (user != null) ? user.getParentalStatus() : null;
	}
	
	protected OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                String radioButtonText = rb.getText().toString();
                // Only a checked button updates the selection; the yes test below runs either way.
                if (rb.isChecked()) {
                    updateUserSelection(radioButtonText);
                }
                
                View secondaryKidsView = getSecondaryKidsView();
                LinearLayout layout  = (LinearLayout) getLayout();
                
                // Case-insensitive substring match: a label such as "Yes" shows the spinner, while
                // "No" takes the else branch.
                if(Text.containsIgnoreCase(radioButtonText, "yes")){
                    secondaryKidsView.setVisibility(View.VISIBLE);
                    if (secondaryKidsView.getParent() == null) {
                        LinearLayout contentLayout = (LinearLayout)layout.findViewById(R.id.simple_radiogroup_background_layout);
                        contentLayout.addView(secondaryKidsView);
                    }
                } else {
                    secondaryKidsView.setVisibility(View.GONE);
                    setNumSelectedKids(0);
                    // radioButtonClicked moves to the next page after a short pause, so only
                    // non-yes answers advance automatically.
                    radioButtonClicked(rb);
                }
                setNextButton(1);
            }
        };
    }

	// Sends the parental status together with the selected kids count
    @Override
    protected boolean makeUserUpdateRequest(String key, Object data) throws ClientProtocolException, IOException,
            JSONException {
        JSONObject json = new JSONObject();

        CharSequence charData = (CharSequence) data;
        json.put(key, EnumFieldsHelper.getJsonFieldFromDisplayableField(key, charData, getContext()));
        
        int numKids = getNumSelectedKids();
        // Sends kidsCount whenever the count is not negative, including 0 after a non-yes answer.
        if(numKids >= 0) {
        	json.put("kidsCount", numKids);
        }

        UserResponse userResponse = UserService.instance().updateUserWithJson(json, getNoConnectionRunnable(), getContext());
        if (userResponse != null && userResponse.getUserInfo() != null) {
            return true;
        }

        return false;
    }

    private View getSecondaryKidsView(){
        // Inflates with a null parent on first use and treats the context as an Activity.
        if (secondaryKidsView == null){
            Activity activity = (Activity) getContext();
            setSecondaryKidsView(LayoutInflater.from(activity).inflate(R.layout.kids_onboarding_layout, null));
        }
        return secondaryKidsView;
    }

    private void setSecondaryKidsView(View secondaryKidsView) {
        this.secondaryKidsView = secondaryKidsView;
    }

	private void setNumSelectedKids(int numSelectedKids) {
        this.numSelectedKids = numSelectedKids;
    }

	private int getNumSelectedKids() {
        return numSelectedKids;
    }

    @Override
    protected int getHeaderId() {
        return R.string.kids1_header;
    }
    
    @Override
    protected int getSubHeaderId() {
        // -1 removes the subheader in the base class.
        return -1;
    }

    public int getPercentage() {
        return 50;
    }

    public int getProgressImageId() {
        return R.drawable.progress_50;
    }

    public CharSequence getUserInfoKey() {
        return "parentalStatus";
    }

    public boolean isRequired() {
        return false;
    }

    public AbstractOnboardingView getNextView() {
        // Passes the current count, which stays 0 unless the spinner set it.
        return new ParentalAspirationOnboardingView(getContext(), getNumSelectedKids());
    }
    
    @Override
    public AbstractOnboardingView getPreviousView(){
    	return new MaritalStatusOnboardingView(getContext());
    }
    
    public String getOmniturePage() {
        return "kidscount";
    }
}
