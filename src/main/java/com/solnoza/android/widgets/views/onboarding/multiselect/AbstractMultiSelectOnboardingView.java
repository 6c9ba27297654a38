/*
 * Base for onboarding pages that render one checkbox per stored value of a user field and keep the
 * checked labels in one selections vector. The constructor records the header ids and selection
 * limit, then builds the checkboxes, restoring any values the user already has. Each check or
 * uncheck passes through a listener that applies the limit, edits selections and pushes the
 * current choice to updateUserSelection, or a TELL_YOU_LATER placeholder when nothing is checked.
 * On continue, an empty optional page is saved as TELL_YOU_LATER before the base class continues.
 */
package com.solnoza.android.widgets.views.onboarding.multiselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.widgets.views.CustomSolnozaCheckBox;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;

import java.util.Vector;

public abstract class AbstractMultiSelectOnboardingView extends AbstractOnboardingView {

	/** Current selections */
	private Vector<String> selections = new Vector<String>();

	/**
	 * A selectionLimit of -1 means no cap and a positive value caps the checked boxes; a
	 * subHeaderId of 0 leaves the subheader text unset.
	 */
	private int selectionLimit, headerId, subHeaderId;

	public AbstractMultiSelectOnboardingView(final Context context, final int noteId, final int headerId,
			final int subHeaderId, final int selectionLimit) {
		super(context, noteId);
		// Fields are set before initializeViews because it reads the header ids and its listeners
		// read the limit. initializeViews also calls the abstract getPrePopulatedValues and
		// getUserInfoKey from this constructor, so subclass overrides run before any subclass
		// instance fields are initialized.
		setSelectionLimit(selectionLimit);
		setHeaderId(headerId);
		setSubHeaderId(subHeaderId);
		initializeViews();
	}

	@Override
	public boolean shouldContinueOnboardingHere() {
		// Onboarding continues here when the user has no stored values for this page
		final User user = getUser();
		// An empty stored array is not null, so it counts as already answered.
		return getPrePopulatedValues(user) == null;
	}

	/**
	 * Initializes the views based on the possible responses from the enum fields and any pre-populated user values.
	 */
	private void initializeViews() {

		final TextView headerTextView = (TextView) getLayout().findViewById(R.id.multi_select_onboarding_header);
		headerTextView.setText(getHeaderId());

		final int subHeaderId = getSubHeaderId();
		if (subHeaderId > 0) {
			final TextView subTextView = (TextView) getLayout().findViewById(R.id.subheader_onboarding_header);
			subTextView.setText(subHeaderId);
		}

		final LinearLayout checkBoxSection = (LinearLayout) getLayout().findViewById(R.id.multi_select_checkbox_section);

		final User user = getUser();
		final CharSequence[] prePopulatedValues = getPrePopulatedValues(user);

		final CharSequence userKey = getUserInfoKey();
		// Checkbox values come from the field's JSON values, but the label shown is their
		// displayable form, and that label is what gets stored in selections.
		final CharSequence[] keyValues = EnumFieldsHelper.getJsonValues(userKey, getContext());
		for (final CharSequence keyValue : keyValues) {
			final CustomSolnozaCheckBox checkBox = new CustomSolnozaCheckBox(getContext());
			checkBox.setButtonDrawable(R.drawable.checkbox);
			checkBox.setTextColor(getContext().getResources().getColor(R.color.black));
			checkBox.setPadding(33, 7, 0, 7);
			checkBox.setText(EnumFieldsHelper.getDisplayableFieldFromJsonField(userKey, keyValue, getContext()));
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

					final int limit = getSelectionLimit();
					final Vector<String> localSelections = getSelections();

					if (isChecked) {
						// Example: with limit 3 and three labels selected, a fourth check falls to
						// the else branch; a limit of 0 rejects every check. Unchecking the box
						// there re-enters this listener with isChecked false.
						if ((limit == -1) || ((limit > 0) && (localSelections != null) && (localSelections.size() < limit))) {
							addSelection((CheckBox) buttonView);
						} else {
							// too many selections lets undo the last user choice
							checkBox.setChecked(!isChecked);
						}
					} else {
						removeSelection((CheckBox) buttonView);
					}

					// Runs after adding, removing and reverting alike, so the pushed choice
					// reflects selections after this change.
					updateContinueButtonOnSelection();

				}
			});

			checkBoxSection.addView(checkBox);

			// The listener is attached before this restore, so each restored check runs through it
			// and enters selections, subject to the same limit.
			if ((prePopulatedValues != null) && (prePopulatedValues.length > 0)) {
				for (final CharSequence value : prePopulatedValues) {
					if (value.equals(keyValue)) {
						checkBox.setChecked(true);
					}
				}

			}
		}

		// Give the header the initial focus
		headerTextView.requestFocus();
	}

	@Override
	public boolean updateUserOnContinue() {
		final Vector<String> selections = getSelections();

		// Required pages refuse to continue with nothing selected; optional ones store the
		// TELL_YOU_LATER placeholder instead.
		if ((isRequired() && selections.isEmpty())) {
			return false;
		} else {

			if (selections.isEmpty()) {
				final Vector<String> tellYouLaterVector = new Vector<String>(1);
				tellYouLaterVector.add("TELL_YOU_LATER");
				setSelectionData(tellYouLaterVector);
			}

			return super.updateUserOnContinue();

		}
	}

	private void updateContinueButtonOnSelection() {
		final Vector<String> selectedValues = getSelections();
		if (selectedValues.isEmpty()) {
			final Vector<String> tellYouLaterVector = new Vector<String>();
			tellYouLaterVector.add("TELL_YOU_LATER");
			updateUserSelection(tellYouLaterVector);

		} else {
			updateUserSelection(selectedValues);
		}
	}

	/**
	 * If the currently added checkbox isn't in the userSelections, then we add it.
	 */
	private void addSelection(final CheckBox checkBox) {
		final CharSequence checkboxLabel = checkBox.getText();
		boolean contains = false;
		final Vector<String> selections = getSelections();
		for (final CharSequence value : selections) {

			// Comparing by label text keeps duplicate labels out of selections.
			if (checkboxLabel.equals(value)) {
				contains = true;
				break;
			}

		}

		if (!contains) {
			selections.add(checkboxLabel.toString());
		}
	}

	/**
	 * Just removes the current checkboxes label from userSelections
	 */
	private void removeSelection(final CheckBox checkBox) {
		final CharSequence checkboxLabel = checkBox.getText();
		final Vector<String> selectedValues = getSelections();
		selectedValues.remove(checkboxLabel);
	}

	/**
	 * Returns the live vector, not a copy, so a subclass that adds to it changes this view's
	 * state, as AboutMeQuestionsOnboardingView does when filling random questions.
	 */
	protected Vector<String> getSelections() {
		return this.selections;
	}

	protected abstract CharSequence[] getPrePopulatedValues(final User user);

	@Override
	public int getLayoutId() {
		return R.layout.multi_select_onboarding_layout;
	}

	private void setHeaderId(final int headerId) {
		this.headerId = headerId;
	}

	private int getHeaderId() {
		return this.headerId;
	}

	private void setSubHeaderId(final int subHeaderId) {
		this.subHeaderId = subHeaderId;
	}

	private int getSubHeaderId() {
		return this.subHeaderId;
	}

	private void setSelectionLimit(final int selectionLimit) {
		this.selectionLimit = selectionLimit;
	}

	private int getSelectionLimit() {
		return this.selectionLimit;
	}
}
