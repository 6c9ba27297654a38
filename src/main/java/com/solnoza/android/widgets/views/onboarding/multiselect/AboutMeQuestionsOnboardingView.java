/*
 * Shows the about-me question checklist, capped at three picks, and on continue tops the picks up
 * to three with randomly chosen displayable questions before handing off to the shared
 * multi-select save. The constructor sets the limit to 3, the same number updateUserOnContinue
 * fills to, and uniqueRandoms supplies a shuffled order of question indices for that fill. The
 * page sits between the registration questions page and either the hear-about page or the headline
 * page.
 */
package com.solnoza.android.widgets.views.onboarding.multiselect;

import android.content.Context;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.HeadlineOnboardingView;
import com.solnoza.android.widgets.views.onboarding.RegistrationQuestionsView;
import com.solnoza.android.widgets.views.onboarding.radiogroup.HearAboutView;

import java.util.Vector;

public class AboutMeQuestionsOnboardingView extends AbstractMultiSelectOnboardingView {

	public AboutMeQuestionsOnboardingView(final Context context) {
		super(context, R.string.about_me_note, R.string.tell_me_header, R.string.tell_me_subheader, 3);
	}

	protected CharSequence[] getPrePopulatedValues(final User user) {
		return (user != null) ? user.getAboutMeQuestions() : null;
	}

	@Override
	public boolean updateUserOnContinue() {

		final Vector<String> selections = getSelections();
		final int alreadySelectedSize = selections.size();

		// Fill up to three selections with randomly chosen questions
		if ((selections.isEmpty()) || (alreadySelectedSize < 3)) {

			final CharSequence[] options = getContext().getResources()
					.getStringArray(R.array.displayable_about_me_questions);

			// Example: with one pick already made, 2 are needed, so the loop below stops once
			// selections reaches 3.
			final int randomsNeeded = 3 - alreadySelectedSize;

			// Asking for as many indices as there are options yields every index once in random
			// order; picks already present are skipped, so the loop walks further into this order.
			final Vector<Integer> randoms = uniqueRandoms(options.length,
					options.length);

			for (int i = 0; i < randoms.size() && selections.size() < alreadySelectedSize + randomsNeeded; i++) {
				final String randomAsString = options[randoms.elementAt(i).intValue()].toString();
				if (!selections.contains(randomAsString)) {
					selections.add(randomAsString);
				}
			}

			updateUserSelection(selections);
		}

		return super.updateUserOnContinue();

	}

	/**
	 * Draws by rejection: each candidate in [0, maxNumber) is redrawn until unseen, so the result
	 * holds randomsNeeded distinct values; with both arguments 4 it is a permutation such as [2,
	 * 0, 3, 1].
	 */
	public static Vector<Integer> uniqueRandoms(int maxNumber, int randomsNeeded) {
		int newRandom = 0;
		final Vector<Integer> randoms = new Vector<Integer>();
		boolean uniqueFound = false;

		for (int k = 0; k < randomsNeeded; k++) {
			while (!uniqueFound) {
				newRandom = (int) (Math.random() * maxNumber);
				if (!randoms.contains(newRandom))
					uniqueFound = true;
			}

			randoms.add(newRandom);
			uniqueFound = false;
		}

		return randoms;
	}

	@Override
	public int getPercentage() {
		return 86;
	}

	@Override
	public int getProgressImageId() {
		return R.drawable.progress_86;
	}

	@Override
	public CharSequence getUserInfoKey() {
		return "aboutMeQuestions";
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public AbstractOnboardingView getNextView() {
		return (SessionPreferenceService.shouldShowHear(getContext()) ? new HearAboutView(getContext())
				: new HeadlineOnboardingView(getContext()));
	}

	@Override
	public AbstractOnboardingView getPreviousView() {
		return new RegistrationQuestionsView(getContext());
	}

	@Override
	public String getOmniturePage() {
		return "tellmeabout";
	}
}
