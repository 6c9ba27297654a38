/*
 * Education-level step of onboarding that adds a follow-up school-name field below the radio
 * group. The constructor inflates that field's layout on the UI thread. MyClickListener replaces
 * the base listener: it records the chosen level, words the question and attaches the field on the
 * first click instead of moving to the next page. When the level is saved, makeUserUpdateRequest
 * reads the field through getCollegeText and sends the school name with the level in one request.
 * The step sits between DrinkingAmountOnboardingView and OccupationOnboardingView.
 */
package com.solnoza.android.widgets.views.onboarding.radiogroup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.text.Text;

public class EducationOnboardingView extends AbstractRadioGroupOnboardingView {

	/**
	 * Inflated school-question layout. It is null until the constructor's UI-thread runnable has
	 * run, and only the click listener attaches it to the page.
	 */
	private View schoolView;
	
	public EducationOnboardingView(Context context) {
        super(context, R.string.education_note);
        
        final Activity activity = (Activity) getContext();
        
        // runOnUiThread runs at once when already on the UI thread and otherwise posts, so the
        // field may be set after the constructor returns.
        activity.runOnUiThread(new Runnable() {
        	public void run() {
        		setSchoolView(LayoutInflater.from(activity).inflate(R.layout.education_onboarding, null));
        	}
        });
        
    }

    @Override
    protected CharSequence getPreSelectedValue(User user) {
        return  (user != null) ? user.getEducationLevel() : null;
    }
    
    @Override
    protected OnClickListener getOnClickListener(){
    		return new MyClickListener();
    }
    
    private class MyClickListener implements View.OnClickListener{

		public void onClick(View v) {
			
			LinearLayout layout = (LinearLayout) getLayout();
			LinearLayout questionLayout = (LinearLayout) getSchoolView();
			TextView questionText = (TextView) questionLayout.findViewById(R.id.what_school_TextView);

			RadioButton selectedButton = (RadioButton) v;
            selectedButton.invalidate();
			String selectionButtonText = selectedButton.getText().toString();
			// Unlike the base listener, this records the text without checking isChecked.
			updateUserSelection(selectionButtonText);

			String text;
			// Case-insensitive substring test: any label containing "high" gets the high-school
			// question, and every other label gets the college one.
			if(Text.containsIgnoreCase(selectionButtonText, "high")){
				text = "What high school did you go to?";
			} else {
				text = "What college did you go to?";
			}
			
			// When a stored college exists it is copied into the field on each click, replacing
			// whatever was typed; both questions share this one field.
			User user = UserStore.instance().loadSessionUser(getContext());
            String prePopulatedEducationText = null;
            
            if(user != null) {
            	prePopulatedEducationText = user.getCollege();
            }
                        
            if(prePopulatedEducationText != null) {
	            EditText editText = (EditText) questionLayout.findViewById(R.id.school_EditView);
	            editText.setText(prePopulatedEducationText);
            }
			
			questionText.setText(text);
			
			// The visibility check attaches the view only once; later clicks change just the
			// question and the prefilled text, so the view never gets a second parent.
			if(questionLayout.getVisibility() != View.VISIBLE){
				questionLayout.setVisibility(View.VISIBLE);
				LinearLayout contentLayout = (LinearLayout)layout.findViewById(R.id.simple_radiogroup_background_layout);
				contentLayout.addView(questionLayout);
				setNextButton(1);
			}
			
		}
    	
    }

	// Sends the education level, plus the school name when the school field is shown
	@Override
	protected boolean makeUserUpdateRequest(String key, Object data) throws ClientProtocolException, IOException,
			JSONException {
		JSONObject json = new JSONObject();

        CharSequence charData = (CharSequence) data;
        // EnumFieldsHelper maps the displayable label to its JSON value before it is sent.
        json.put(key, EnumFieldsHelper.getJsonFieldFromDisplayableField(key, charData, getContext()));
        
        CharSequence collegeText = getCollegeText();
        // Null whenever the school field is hidden, so the college key and the tracking event are
        // both skipped.
        if(collegeText != null) {
        	json.put("college", collegeText);
        	FlurryTracker.track("onboarding", "college");
        }
        
        UserResponse userResponse = UserService.instance().updateUserWithJson(json, getNoConnectionRunnable(), getContext());
        
        // Success needs a response that carries user info; a null response or missing info gives
        // false.
        if (userResponse != null && userResponse.getUserInfo() != null) {
        	return true;
        }
        
        return false;
	}
	
	/**
	 * Returns the field's text only while the school view is visible, otherwise null.
	 */
	private CharSequence getCollegeText() {
		LinearLayout schoolView = (LinearLayout) getSchoolView();
			
        CharSequence editableSchoolText = null;
		if(schoolView.getVisibility() == View.VISIBLE) {
			EditText editText = (EditText) schoolView.findViewById(R.id.school_EditView);
			editableSchoolText = editText.getText();
		}
		
		return editableSchoolText;
	}

	private void setSchoolView(View view) {
		schoolView = view;
		
	}
	
	private View getSchoolView() {
		return schoolView;
	}
	
	@Override
	protected int getHeaderId() {
		return R.string.education_header;
	}
	
	@Override
	protected int getSubHeaderId() {
		// -1 removes the subheader in the base class.
		return -1;
	}

    public int getPercentage() {
        return 36;
    }

    public int getProgressImageId() {
        return R.drawable.progress_36;
    }

    public CharSequence getUserInfoKey() {
        return "educationLevel";
    }

    public boolean isRequired() {
        return false;
    }

    public AbstractOnboardingView getNextView() {
        return new OccupationOnboardingView(getContext());
    }
    
    @Override
    public AbstractOnboardingView getPreviousView(){
    	return new DrinkingAmountOnboardingView(getContext());
    }

    public String getOmniturePage() {
        return "education";
    }
}
