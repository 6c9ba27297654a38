/*
 * Supplies the personality section's content to the shared edit-section base class. It provides
 * two check-box groups for the user's own answers (interests and social behaviors) and two for the
 * answers they want in a match, along with the importance keys and current values, tab titles and
 * tracking page names. Both view arrays are built from the session user on first request and
 * cached in fields, so later calls return the same instances.
 */
package com.solnoza.android.ui.profile.editprofile;

import android.view.View;
import android.widget.LinearLayout;

import com.solnoza.android.model.user.User;

public class EditPersonalityActivity extends AbstractEditSectionActivity {

	View[] meViews;
	View[] myMatchViews;
	String[] titles;
	
	@Override
	protected String getHeaderTitle() {
		return "Personality";
	}

	@Override
	protected View[] getMeViews() {
		// Built once and cached, so each call returns the same View objects along with any
		// check-box state they hold.
		if (meViews == null) {
			
			User user = getSessionUser();
			
			LinearLayout interestsLayout = generateCheckBoxGroup("interests", user.getInterests(), -1);
			LinearLayout socialSettingLayout = generateCheckBoxGroup("socialBehaviors", user.getSocialBehaviors(), -1);
			
			meViews = new View[]{ interestsLayout, socialSettingLayout };
		}
		
		return meViews;
	}

	@Override
	protected View[] getMyMatchViews() {
		if (myMatchViews == null) {
			
			User user = getSessionUser();
			
			LinearLayout interestsLayout = generateCheckBoxGroup("desiredInterests", user.getDesiredInterests(), -1);
			LinearLayout socialSettingLayout = generateCheckBoxGroup("desiredSocialBehaviors", user.getDesiredSocialBehaviors(), -1);
			
			myMatchViews = new View[]{ interestsLayout, socialSettingLayout };
		}
		
		return myMatchViews;
	}

	@Override
	protected String[] getImportanceKeys() {
		return new String[] { "desiredInterestsImportance", "desiredSocialBehaviorsImportance" };
	}

	@Override
	protected String[] getImportanceValues() {
		// Read fresh from the session user on each call, unlike the cached views.
		User user = getSessionUser();
		
		return new String[] {user.getDesiredInterestsImportance(), user.getDesiredSocialBehaviorsImportance() };
	}

	@Override
	protected String[] getTitles() {
		return new String[]{ "Interests", "Social Setting" };
	}
	
	@Override
	protected String getFlurryPage(){
		return "editpersonality";
	}
	
	@Override
	protected String getFlurryPageMyMatch(){
		return "editpersonalitymymatch";
	}
	
	@Override
	protected String getFlurryPageSaved(){
		return "editpersonalitysaved";
	}
	
}
