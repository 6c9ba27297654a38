/*
 * Defines the Lifestyle section as five topics: smoking, drinking, education, occupation and
 * income. For each topic it supplies a title, a "me" radio group from the session user's own
 * value, a "my match" checkbox group from the desired values, and an importance key and value. All
 * of these arrays are read by the same index, so they must keep the same topic order. The two view
 * arrays are built once and then cached.
 */
package com.solnoza.android.ui.profile.editprofile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.solnoza.android.model.user.User;

public class EditLifestyleActivity extends AbstractEditSectionActivity {
	/**
	 * Cached after the first getMeViews call, so the radio groups keep their state when asked for
	 * again.
	 */
	View[] meViews;
	/**
	 * Cached after the first getMyMatchViews call, in the same topic order as meViews.
	 */
	View[] myMatchViews;
	String[] titles;

	protected String getHeaderTitle() {
		return "Lifestyle";
	}

	/**
	 * The index of each title names the view at the same index in both view arrays.
	 */
	protected String[] getTitles() {
		return new String[] { "Smoking", "Drinking",
				"Education", "Occupation", "Income" };
	}

	protected View[] getMeViews() {
		if (meViews == null) {
			User user = getSessionUser();

			RadioGroup smokingLayout = generateRadioGroup("smokingAmount", user.getSmokingAmount(), true);
			RadioGroup drinkingLayout = generateRadioGroup("drinkingAmount", user.getDrinkingAmount(), true);
			RadioGroup educationLayout = generateRadioGroup("educationLevel", user.getEducationLevel(), true);
			RadioGroup occupationLayout = generateRadioGroup("occupation", user.getOccupation(), true);
			RadioGroup incomeLayout = generateRadioGroup("incomeLevel", user.getIncomeLevel(), true);

			meViews = new View[] { smokingLayout, drinkingLayout, educationLayout, occupationLayout, incomeLayout };
		}

		return meViews;
	}

	protected View[] getMyMatchViews() {
		if (myMatchViews == null) {
			User user = getSessionUser();

			LinearLayout smokingLayout = generateCheckBoxGroup("desiredSmokingAmounts", user.getDesiredSmokingAmounts(), -1);
			LinearLayout drinkingLayout = generateCheckBoxGroup("desiredDrinkingAmounts", user.getDesiredDrinkingAmounts(), -1);
			LinearLayout educationLayout = generateCheckBoxGroup("desiredEducationLevels", user.getDesiredEducationLevels(), -1);
			LinearLayout occupationLayout = generateCheckBoxGroup("desiredOccupations", user.getDesiredOccupations(), -1);
			LinearLayout incomeLayout = generateCheckBoxGroup("desiredIncomeLevels", user.getDesiredIncomeLevels(), -1);

			myMatchViews = new View[] { smokingLayout, drinkingLayout, educationLayout, occupationLayout, incomeLayout };
		}

		return myMatchViews;
	}
	
	/**
	 * Index-aligned with getImportanceValues: key i is sent with value i.
	 */
	protected String[] getImportanceKeys() {
		String[] keys = new String[] { "desiredSmokingAmountsImportance", "desiredDrinkingAmountsImportance",
				"desiredEducationLevelsImportance", "desiredOccupationsImportance", "desiredIncomeLevelsImportance"};

		return keys;
	}
	
	protected String[] getImportanceValues() {
		// Read from the session user on every call, unlike the cached view arrays.
		User user = getSessionUser();

		String[] values = new String[] { user.getDesiredSmokingAmountsImportance(), user.getDesiredDrinkingAmountsImportance(),
				user.getDesiredEducationLevelsImportance(), user.getDesiredOccupationsImportance(), user.getDesiredIncomeLevelsImportance() };

		return values;
	}

	protected String getFlurryPage() {
		return "editlifestyle";
	}

	protected String getFlurryPageMyMatch() {
		return "editlifestylemymatch";
	}

	protected String getFlurryPageSaved() {
		return "editlifestylesaved";
	}
}
