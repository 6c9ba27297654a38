/*
 * Tests the Edit Profile sections end to end under Robolectric through App and its server. Each
 * test launches the app, logs in, opens Edit Profile from the member's own profile and changes one
 * section on screen. It then reads the member's stored JSON on the server to check what was saved,
 * and often reopens the section to check that the values load back. Helpers find views by their
 * shown text, tap the nearest clickable ancestor, press the positive button of the latest alert
 * dialog and keep the app running until a condition holds.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoza.android.ui.onboarding.AnswerQuestionActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.ui.profile.editprofile.EditBackgroundActivity;
import com.solnoza.android.ui.profile.editprofile.EditGetToKnowMeActivity;
import com.solnoza.android.ui.profile.editprofile.EditInMyOwnWordsActivity;
import com.solnoza.android.ui.profile.editprofile.EditProfileActivity;
import com.solnoza.standin.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

	/** Background's zip / city field. */
	private static final int ZIP = 239875234;

	/**
	 * Every test calls start() before anything else, and the stop method below relies on that.
	 */
	private App app;
	private Member me;

	@After
	public void stop() {
		app.stop();
	}

	private void start() {
		app = App.start();
		// me is the server-side record, so a test can change it before the app loads it, and
		// stored() can read back what the app saved.
		me = app.server.members().byId("1001");
	}

	/** Logs in as the complete member and opens Edit Profile from the own profile. */
	private void openEditProfile() {
		HomeTest.logIn(app, "complete@example.com");
		app.click(R.id.viewProfile_Button);
		app.waitFor(ProfileActivity.class);
		app.waitForView(R.id.profile_profilelayout);
		app.click(R.id.profile_editprofile);
		app.waitFor(EditProfileActivity.class);
	}

	/**
	 * Settles the app in rounds of ten steps until the condition holds, and fails after 20 seconds
	 * of real time.
	 */
	private void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			app.settle();
		}
	}

	/** The first text view under the view with the id (or the whole screen) showing the text. */
	private TextView find(int id, String text) {
		// An id of 0 searches the whole window from the decor view down; the assertion fails the
		// test when no view shows the text.
		TextView found = find(id == 0 ? app.current().getWindow().getDecorView() : app.view(id), text);
		assertTrue("No " + text, found != null);
		return found;
	}

	private static TextView find(View view, String text) {
		// contentEquals compares by characters, so a styled or spanned getText still matches a
		// plain string.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		// Depth-first in child order, so the first match in layout order wins, even when the same
		// text appears again further down.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the text, or the row holding it. */
	private void tap(int id, String text) {
		View view = find(id, text);
		// Labels inside a row are often not clickable themselves, so the climb goes up to the
		// first clickable ancestor and clicks that.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		app.settle();
	}

	private boolean checked(int id, String text) {
		// The cast means the text must be on the check box or radio button itself, not on a
		// separate label.
		return ((CompoundButton) find(id, text)).isChecked();
	}

	private void section(String title, Class<? extends Activity> screen) {
		tap(0, title);
		app.waitFor(screen);
	}

	private JSONObject stored() {
		return app.server.users().privateJson(me);
	}

	private void positive(String button) {
		// The dialog is the latest one Robolectric saw; checking the button's label first means a
		// stale or unexpected dialog fails the test instead of being clicked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(button, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle();
	}

	@Test
	public void backgroundShowsBothTabsAndSavesWithTheCityOfTheZip() throws Exception {
		start();
		// Set on the server before logging in, so Edit Background loads it as the member's desired
		// marital statuses.
		me.put("desiredMaritalStatuses", new JSONArray().put("DIVORCED"));
		openEditProfile();
		section("Background", EditBackgroundActivity.class);
		int mine = R.id.editsection_me_content, match = R.id.editsection_mymatch_content;
		assertTrue(checked(mine, "Never married") && checked(mine, "Spiritual"));
		assertEquals("10001", ((EditText) app.view(ZIP)).getText().toString());
		app.click(R.id.editsection_tab_mymatch);
		// Each tab shows its own content and hides the other one.
		assertTrue(app.view(match).isShown() && !app.view(mine).isShown());
		// Desired marital statuses come from their own field, not from the smoking one.
		assertTrue(checked(match, "Divorced") && !checked(match, "Separated"));
		assertTrue(checked(match, "25 miles"));

		tap(match, "Separated");
		TextView question = find(match, "How important is Marital Status?");
		// The importance chooser is the second child of the question's row.
		View importance = ((ViewGroup) question.getParent()).getChildAt(1);
		assertEquals("Somewhat important", ((TextView) importance).getText().toString());
		importance.performClick();
		// Item 2 is the third choice, which the next assertion shows is "Very important".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Very important", ((TextView) importance).getText().toString());
		app.click(R.id.editsection_tab_me);
		tap(mine, "Divorced");
		app.type(ZIP, "9029");
		app.click(R.id.abstracteditsection_save);
		// A four-digit zip is refused at once, before any lookup, so the message is there right
		// after the click.
		assertEquals("Please enter valid zip code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		positive("OK");
		// A zip that the lookup finds no city for is refused once the lookup answers.
		final AlertDialog shortZip = ShadowAlertDialog.getLatestAlertDialog();
		app.type(ZIP, "99999");
		app.click(R.id.abstracteditsection_save);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != shortZip
				&& "Please enter valid zip code".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		positive("OK");
		app.type(ZIP, "90291");
		app.click(R.id.abstracteditsection_save);
		// The zip has three cities: the member picks one, then the section is saved.
		until(() -> "Select your city".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		app.waitFor(EditProfileActivity.class);
		JSONObject user = stored();
		assertEquals("DIVORCED", user.getString("maritalStatus"));
		// The separately picked statuses are stored in selection order, with the already set
		// Divorced first.
		assertEquals("[\"DIVORCED\",\"SEPARATED\"]", user.getJSONArray("desiredMaritalStatuses").toString());
		assertEquals("VERY_IMPORTANT", user.getString("desiredMaritalStatusesImportance"));
		assertEquals("90291 Venice CA", user.getString("postalCode") + " " + user.getString("city") + " " + user.getString("stateProvince"));

		// Reopening the section checks that the saved values load back on both tabs, including the
		// importance.
		section("Background", EditBackgroundActivity.class);
		assertTrue(checked(mine, "Divorced") && checked(match, "Separated") && checked(match, "Divorced"));
		assertEquals("90291", ((EditText) app.view(ZIP)).getText().toString());
		find(match, "Very important");
	}

	@Test
	public void anAnsweredOpenQuestionIsSavedWithTheOthers() throws Exception {
		start();
		openEditProfile();
		section("In My Own Words", EditInMyOwnWordsActivity.class);
		tap(0, "What is your proudest moment?");
		app.waitFor(AnswerQuestionActivity.class);
		app.type(R.id.answerQuestion_EditText, "Finishing my first marathon.");
		app.click(R.id.saveButton);
		app.waitFor(EditInMyOwnWordsActivity.class);
		find(0, "Finishing my first marathon.");
		app.click(R.id.abstracteditsection_save);
		app.waitFor(EditProfileActivity.class);
		JSONObject answers = stored().getJSONObject("openQuestions");
		assertEquals("Finishing my first marathon.", answers.getString("PROUDEST_MOMENT"));
		// An answer that was not edited is kept and saved along with the new one.
		assertEquals("Good food and building things.", answers.getString("PASSIONATE_ABOUT"));
		// Three answers in all: the new one plus the two already stored.
		assertEquals(3, answers.length());

		section("In My Own Words", EditInMyOwnWordsActivity.class);
		find(0, "Finishing my first marathon.");
	}

	/** The shown images of a get-to-know-me list, in the order of its values (the odd row's spacer left out). */
	private List<ImageView> images(int id) {
		List<ImageView> images = new ArrayList<ImageView>();
		ViewGroup rows = (ViewGroup) app.view(id);
		for (int row = 0; row < rows.getChildCount(); row++) {
			for (int i = 0; i < ((ViewGroup) rows.getChildAt(row)).getChildCount(); i++) {
				View image = ((ViewGroup) rows.getChildAt(row)).getChildAt(i);
				if (image.getVisibility() == View.VISIBLE) {
					images.add((ImageView) image);
				}
			}
		}
		return images;
	}

	@Test
	public void getToKnowMeSavesMoviesAndTheVacation() throws Exception {
		start();
		openEditProfile();
		section("Get to know me", EditGetToKnowMeActivity.class);
		List<ImageView> movies = images(R.id.profile_movies_layout);
		List<ImageView> vacations = images(R.id.profile_vacations_layout);
		assertEquals(12, movies.size());
		// Images 0 and 4 start selected and image 2 does not; clicking 0 and 2 below toggles each
		// one.
		assertTrue(movies.get(0).isSelected() && !movies.get(2).isSelected() && movies.get(4).isSelected());
		assertTrue(vacations.get(5).isSelected() && !checked(0, "I'll Tell You Later"));
		movies.get(0).performClick();
		movies.get(2).performClick();
		// Vacation is a single choice: selecting image 1 drops image 5, as the reopened section
		// shows.
		vacations.get(1).performClick();
		app.click(R.id.save_Button);
		app.waitFor(EditProfileActivity.class);
		// Only the two selected types are stored after the toggles; the deselected first type is
		// gone.
		assertEquals("[\"SCIENCE_FICTION\",\"DRAMA\"]", stored().getJSONArray("movieTypes").toString());
		assertEquals("HIKING_AND_CAMPING", stored().getString("vacationType"));

		section("Get to know me", EditGetToKnowMeActivity.class);
		movies = images(R.id.profile_movies_layout);
		vacations = images(R.id.profile_vacations_layout);
		assertTrue(!movies.get(0).isSelected() && movies.get(2).isSelected() && movies.get(4).isSelected());
		assertTrue(vacations.get(1).isSelected() && !vacations.get(5).isSelected());
		// I'll tell you later clears the vacation.
		tap(0, "I'll Tell You Later");
		assertFalse(vacations.get(1).isSelected());
		app.click(R.id.save_Button);
		app.waitFor(EditProfileActivity.class);
		assertEquals("TELL_YOU_LATER", stored().getString("vacationType"));
	}

	@Test
	public void headlineAndAboutMeNeedTheirMinimumsAndBackOffersToSave() throws Exception {
		start();
		openEditProfile();
		tap(0, "Headline & About Me");
		app.waitForView(R.id.headline_EditText);
		assertEquals("Coffee first, then adventures", ((TextView) app.view(R.id.headline_EditText)).getText().toString());
		// Four characters is below the five-character minimum, so saving shows the headline
		// message.
		app.type(R.id.headline_EditText, "Hike");
		app.click(R.id.save_Button);
		assertEquals("Please enter at least 5 characters for your headline", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		app.type(R.id.headline_EditText, "Sunday\nhikes");
		// The newline is dropped as typed, leaving 11 characters, and the counter shows 89
		// remaining.
		assertEquals("Sundayhikes", ((TextView) app.view(R.id.headline_EditText)).getText().toString());
		assertEquals("89", ((TextView) app.view(R.id.headline_remaining_TextView)).getText().toString());
		String description = "Weekends are for trails, weekdays for code, and evenings for cooking.";
		// The first 40 characters of the description are below its 50-character minimum.
		app.type(R.id.aboutme_EditText, description.substring(0, 40));
		app.click(R.id.save_Button);
		assertEquals("Please enter at least 50 characters for your description", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		app.type(R.id.aboutme_EditText, description);

		// Going back with unsaved changes asks whether to save; pressing Save stores both fields
		// and returns to Edit Profile.
		app.current().onBackPressed();
		positive("Save");
		app.waitFor(EditProfileActivity.class);
		assertEquals("Sundayhikes", stored().getString("headline"));
		assertEquals(description, stored().getString("description"));
		app.current().onBackPressed();
		app.waitFor(ProfileActivity.class);
		// Going back once more reaches the profile, which must show the new headline.
		assertEquals("Sundayhikes", ((TextView) app.view(R.id.profile_headline)).getText().toString());
	}
}
