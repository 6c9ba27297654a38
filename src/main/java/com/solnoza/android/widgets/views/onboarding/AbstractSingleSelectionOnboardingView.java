package com.solnoza.android.widgets.views.onboarding;

import android.content.Context;
import android.view.View;

import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;

/**
 * A step where the member picks one of the displayable values of getUserInfoKey(). Subclasses build
 * one selectable view per value; the member's stored answer is shown selected and kept as the
 * current selection.
 */
public abstract class AbstractSingleSelectionOnboardingView extends AbstractOnboardingView {

	/**
	 * Builds the selectable views right after the layout is inflated.
	 */
	public AbstractSingleSelectionOnboardingView(Context context, int noteId) {
		super(context, noteId);
		initializeViews();
	}

	/**
	 * Creates one view per displayable value, in order, and selects the one matching the member's
	 * stored value.
	 */
	protected void initializeViews() {
		CharSequence key = getUserInfoKey();
		CharSequence[] displayables = EnumFieldsHelper.getDisplayables(key, getContext());
		CharSequence preSelectedValue = getPreSelectedValue(getUser());
		CharSequence preSelectedDisplayable = null;
		if (preSelectedValue != null) {
			preSelectedDisplayable = EnumFieldsHelper.getDisplayableFieldFromJsonField(key, preSelectedValue, getContext());
		}

		for (int i = 0; i < displayables.length; i++) {
			String displayable = displayables[i].toString();
			View view = createSelectableView(displayable, i);
			if (preSelectedDisplayable != null && displayable.equals(preSelectedDisplayable.toString())) {
				preSelectView(view);
				updateUserSelection(displayable);
			}
		}
	}

	/**
	 * Onboarding stops here while the member has no stored value for this step.
	 */
	@Override
	public boolean shouldContinueOnboardingHere() {
		return getPreSelectedValue(getUser()) == null;
	}

	/**
	 * Creates and places the view offering displayableText, the viewIndex-th value.
	 */
	protected abstract View createSelectableView(CharSequence displayableText, int viewIndex);

	/**
	 * Shows view as selected, without counting as a click.
	 */
	protected abstract void preSelectView(View view);

	/**
	 * The member's stored JSON value for this step, or null when unanswered.
	 */
	protected abstract CharSequence getPreSelectedValue(User user);

}
