/*
 * Configures the edit-section base class for a single "Tell Me About" question group about the
 * user. It has no match-side views, importance settings or titles, turns tabs off and enables
 * random selection through shouldSelectRandom.
 */
package com.solnoza.android.ui.profile.editprofile;

import android.view.View;

public class EditTellMeActivity extends AbstractEditSectionActivity {

	View tellMeAboutView;
	
	@Override
	protected String getHeaderTitle() {
		return "Tell Me About";
	}

	@Override
	protected View[] getMeViews() {
		// The group is built once from the session user's answers and cached, but a new
		// one-element array wrapping it is returned on each call.
		if (tellMeAboutView == null) {
			tellMeAboutView = generateCheckBoxGroup("aboutMeQuestions", getSessionUser().getAboutMeQuestions(), 3);
		}
		
		return new View[]{ tellMeAboutView };
	}

	@Override
	protected String[] getImportanceKeys() {
		return null;
	}

	@Override
	protected String[] getImportanceValues() {
		return null;
	}

	@Override
	protected String[] getTitles() {
		return null;
	}

	@Override
	protected View[] getMyMatchViews() {
		return null;
	}
	
	@Override
	protected boolean shouldSelectRandom(){
		return true;
	}
	
	@Override
	protected boolean showTabs() {
		return false;		
	}
	
	@Override
	protected String getFlurryPage(){
		return "edittellaboutyou";
	}
	
	@Override
	protected String getFlurryPageMyMatch(){
		return null;
	}
	
	@Override
	protected String getFlurryPageSaved(){
		return "edittellaboutyousaved";
	}
	
}
