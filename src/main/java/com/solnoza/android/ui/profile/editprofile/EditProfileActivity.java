/*
 * Shows the edit-profile menu as one row per profile section, each opening the activity that edits
 * that section. onCreate inflates the layout, and initialize builds the rows from two parallel
 * arrays (titles and activity classes) matched by index, with a thin divider between consecutive
 * rows. Each row gets a SectionClickListener holding its class, which starts that activity when
 * tapped. onStart logs a page view every time the screen starts.
 */
package com.solnoza.android.ui.profile.editprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solnoza.android.R;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.views.SavedSearchView;

public class EditProfileActivity extends SolnozaContentActivity {
	
	/**
	 * Parallel to sectionClasses: the title at index i opens the class at index i, so both arrays
	 * must keep the same order and sectionClasses must be at least as long.
	 */
	private String[] sectionTitles = new String[] {
			"Headline & About Me", "Tell Me About", "In My Own Words",
			"Appearance", "Lifestyle", "Background", "Personality",
			"Get to know me"};
	
	private Class<?>[] sectionClasses = new Class<?>[] {
			EditAboutMeActivity.class, EditTellMeActivity.class,
			EditInMyOwnWordsActivity.class, EditAppearanceActivity.class,
			EditLifestyleActivity.class, EditBackgroundActivity.class,
			EditPersonalityActivity.class, EditGetToKnowMeActivity.class
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_layout);
		initialize();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		FlurryTracker.track("myprofile", "editsummarypage");
	}
	
	private void initialize(){
		LinearLayout sectionsLayout = (LinearLayout)findViewById(R.id.editprofile_sectionslayout);
		// The loop bound comes from the titles. With 8 sections this adds 8 rows and 7 dividers,
		// because the check below skips the divider after the last row.
		for(int i = 0; i < getSectionTitles().length; i++){
			SavedSearchView sectionView = new SavedSearchView(this, getSectionTitles()[i], new SectionClickListener(getSectionClasses()[i]));
			sectionsLayout.addView(sectionView);
			if(i != getSectionTitles().length - 1){
				sectionsLayout.addView(createDivider());
			}
		}
	}
	
	/**
	 * A full-width LinearLayout only 1 pixel high with a lavender background acts as a horizontal
	 * rule, with 5-pixel side margins and 2-pixel top and bottom margins.
	 */
	private LinearLayout createDivider(){
		LinearLayout divider = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		layoutParams.setMargins(5, 2, 5, 2);
		divider.setLayoutParams(layoutParams);
		divider.setBackgroundResource(R.color.lavender);
		return divider;
	}

	/**
	 * initialize reads the arrays through these protected getters, so a subclass can supply its
	 * own titles and classes.
	 */
	protected String[] getSectionTitles() {
		return sectionTitles;
	}

	protected Class<?>[] getSectionClasses() {
		return sectionClasses;
	}
	
	private class SectionClickListener implements View.OnClickListener {
		
		private Class<?> activityClass;

		public SectionClickListener(Class<?> activityClass) {
			this.activityClass = activityClass;
		}

		@Override
		public void onClick(View v) {
			// A null class makes the row do nothing when tapped instead of building an Intent.
			if(activityClass != null){
				Intent intent = new Intent(EditProfileActivity.this, activityClass);
				startActivity(intent);
			}
		}
	}

}
