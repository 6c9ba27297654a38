/*
 * Drives the onboarding flow end to end through the real screens under Robolectric, then checks
 * what the app's server stored for the member. prepare sets app and member, and logIn sets
 * onboarding once the login reaches OnboardingActivity, so every test must call logIn before at,
 * stepAfter or next. The helpers at, stepAfter, countries, upload and assertBanner all go through
 * until, which keeps settling the app until a condition holds and fails once 20 seconds have
 * passed.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.widgets.dialogs.PQCompleteNoteDialog;
import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.OnboardingActivity;
import com.solnoza.android.ui.facebook.FacebookAlbumsActivity;
import com.solnoza.android.ui.onboarding.AnswerQuestionActivity;
import com.solnoza.android.ui.onboarding.PicturePreviewActivity;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.FirstNameOnboardingView;
import com.solnoza.android.widgets.views.onboarding.HeadlineOnboardingView;
import com.solnoza.android.widgets.views.onboarding.HeightOnboardingView;
import com.solnoza.android.widgets.views.onboarding.LocationOnboardingView;
import com.solnoza.android.widgets.views.onboarding.MovieOnboardingView;
import com.solnoza.android.widgets.views.onboarding.ProfilePictureOnboardingView;
import com.solnoza.android.widgets.views.onboarding.RegistrationQuestionsView;
import com.solnoza.android.widgets.views.onboarding.VacationOnboardingView;
import com.solnoza.android.widgets.views.onboarding.multiselect.AboutMeQuestionsOnboardingView;
import com.solnoza.android.widgets.views.onboarding.multiselect.AbstractMultiSelectOnboardingView;
import com.solnoza.android.widgets.views.onboarding.multiselect.EthnicityOnboardingView;
import com.solnoza.android.widgets.views.onboarding.multiselect.SocialBehaviorOnboardingView;
import com.solnoza.android.widgets.views.onboarding.radiogroup.EducationOnboardingView;
import com.solnoza.android.widgets.views.onboarding.radiogroup.HearAboutView;
import com.solnoza.android.widgets.views.onboarding.radiogroup.KidsOnboardingView;
import com.solnoza.standin.Member;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest {

	private App app;
	private OnboardingActivity onboarding;
	private Member member;

	@Before
	public void prepare() {
		app = App.prepare().hold(FacebookAlbumsActivity.class);
		// The same email that logIn types, so member is the account the tests log in as and then
		// inspect.
		member = app.server.members().byEmail("incomplete@example.com");
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void newMemberAnswersEveryStepAndReachesHome() throws Exception {
		logIn();
		at(LocationOnboardingView.class);
		// Zip 10001 is what makes the server record New York, US and postal code 10001, checked at
		// the end.
		enterZip("10001");
		AbstractOnboardingView step = at(EthnicityOnboardingView.class);
		// Each pass answers the current step, and stepAfter then waits for the next step to
		// appear. The loop ends at the profile picture step, which is handled after the loop.
		while (!(step instanceof ProfilePictureOnboardingView)) {
			if (step instanceof SocialBehaviorOnboardingView) {
				assertEquals(" I'll tell you later ", continueText());
				next();
			} else if (step instanceof AbstractMultiSelectOnboardingView) {
				((CheckBox) group(R.id.multi_select_checkbox_section).getChildAt(0)).performClick();
				next();
			} else if (step instanceof KidsOnboardingView) {
				// The second radio choice and spinner entry 1 become parentalStatus
				// HAS_CHILDREN_AT_HOME and kidsCount "2". Settling lets the spinner selection
				// register before continuing.
				group(R.id.simple_radiogroup_radiogroup).getChildAt(1).performClick();
				((Spinner) app.view(R.id.kids2_spinner)).setSelection(1);
				app.settle();
				next();
			} else if (step instanceof EducationOnboardingView) {
				// The first choice is SOME_HIGH_SCHOOL, which asks for a high school. The school
				// typed here is stored as "college".
				group(R.id.simple_radiogroup_radiogroup).getChildAt(0).performClick();
				assertEquals("What high school did you go to?", text(R.id.what_school_TextView));
				app.type(R.id.school_EditView, "Lincoln High");
				next();
			} else if (group(R.id.simple_radiogroup_radiogroup) != null) {
				// No next() in this branch, so it relies on the radio click moving the flow on by
				// itself; otherwise stepAfter times out.
				group(R.id.simple_radiogroup_radiogroup).getChildAt(0).performClick();
			} else if (step instanceof HeightOnboardingView) {
				// A single increment is expected to store a height of 3 feet.
				app.click(R.id.increment);
				next();
			} else if (step instanceof VacationOnboardingView) {
				// Picking a vacation moves straight to the movie step. Going back shows the beach
				// choice kept and a plain "Continue" label.
				app.click(R.id.vaca_beach);
				at(MovieOnboardingView.class);
				app.click(R.id.onboarding_back_button);
				at(VacationOnboardingView.class);
				assertTrue(app.view(R.id.vaca_beach).isSelected());
				assertEquals("Continue", continueText());
				next();
			} else if (step instanceof MovieOnboardingView) {
				app.click(R.id.movie_action);
				app.click(R.id.movie_drama);
				next();
			} else if (step instanceof RegistrationQuestionsView) {
				// The first question opens its own screen. The saved answer must appear back in
				// onboarding and is stored under openQuestions.PERFECT_DAY.
				group(R.id.questions_Layout).getChildAt(0).performClick();
				app.waitFor(AnswerQuestionActivity.class);
				app.type(R.id.answerQuestion_EditText, "A slow breakfast and a long walk.");
				app.click(R.id.saveButton);
				app.waitFor(OnboardingActivity.class);
				assertTrue(app.texts().contains("A slow breakfast and a long walk."));
				next();
			} else if (step instanceof HeadlineOnboardingView) {
				app.type(R.id.headline_headline, "Curious cook");
				app.type(R.id.headline_intro, "I teach piano, bake bread on Sundays and never say no to a hike.");
				next();
			}
			step = stepAfter(step);
		}

		// First photo comes from the gallery: the last started intent must be ACTION_PICK, and it
		// is answered with a stored image.
		app.click(R.id.profilepicture_photo_library_icon);
		assertEquals(Intent.ACTION_PICK, app.started.get(app.started.size() - 1).getAction());
		app.answer(Activity.RESULT_OK, new Intent().setData(app.galleryImage(picture())));
		upload("Me at home");
		// Second photo comes from the camera: the bitmap is written to the EXTRA_OUTPUT URI of the
		// last started intent, and the result carries no data.
		app.click(R.id.profilepicture_camera_icon);
		Uri output = app.started.get(app.started.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		app.savePicture(output, picture());
		app.answer(Activity.RESULT_OK, null);
		upload("At the lake");
		// After two uploads the header counts them. The later upload, "At the lake" at index 2,
		// ends up as the primary photo.
		assertEquals("2 photos uploaded. Add more?", text(R.id.profilepicture_header));
		app.click(R.id.profilepicture_facebook_upload_icon);
		// Only the start of the Facebook albums screen is checked; onboarding is still current, so
		// next() finishes the flow.
		assertEquals(FacebookAlbumsActivity.class.getName(), app.lastStarted());
		next();
		app.waitFor(HomeActivity.class);
		assertTrue(app.last().getBooleanExtra(Settings.HOME_INTENT, false));
		// The completion note greets the member by the first name stored on the server.
		PQCompleteNoteDialog note = app.popup(PQCompleteNoteDialog.class);
		assertEquals("Thanks " + member.string("firstName") + "!", ((TextView) note.findViewById(R.id.thankyou_name_textview)).getText().toString());

		JSONObject me = app.server.users().privateJson(member);
		assertEquals("COMPLETE", me.getString("onboardingStatus"));
		assertEquals("New York", me.getString("city"));
		assertEquals("10001", me.getString("postalCode"));
		assertEquals("US", me.getString("country"));
		assertEquals(3, me.getJSONObject("height").getInt("feet"));
		// The first element of each pair is both the JSON key and the assertion message. Values
		// are compared by toString, so arrays compare as JSON text, e.g. ["ACTION","DRAMA"].
		String[][] answers = { { "bodyType", "SLIM" }, { "eyeColor", "BLACK" }, { "hairColor", "BLACK" },
				{ "smokingAmount", "NEVER" }, { "drinkingAmount", "NEVER" }, { "educationLevel", "SOME_HIGH_SCHOOL" },
				{ "occupation", "ADMINISTRATIVE" }, { "incomeLevel", "UNDER_25K" }, { "maritalStatus", "NEVER_MARRIED" },
				{ "parentalStatus", "HAS_CHILDREN_AT_HOME" }, { "parentalAspiration", "WANTS_CHILDREN" },
				{ "religion", "AGNOSTIC" }, { "vacationType", "EXOTIC_BEACH" }, { "usedOnlineDatingSite", "CURRENTLY" },
				{ "knowSuccessOnlineDating", "YES" }, { "howHearAboutUs", "FRIEND" }, { "college", "Lincoln High" },
				{ "kidsCount", "2" }, { "ethnicity", "[\"ASIAN\"]" }, { "interests", "[\"ARTS\"]" },
				{ "socialBehaviors", "[\"TELL_YOU_LATER\"]" }, { "movieTypes", "[\"ACTION\",\"DRAMA\"]" },
				{ "headline", "Curious cook" } };
		for (String[] choice : answers) {
			assertEquals(choice[0], choice[1], me.get(choice[0]).toString());
		}
		assertEquals("A slow breakfast and a long walk.", me.getJSONObject("openQuestions").getString("PERFECT_DAY"));
		assertEquals(3, me.getJSONArray("aboutMeQuestions").length());
		assertEquals(2, me.getInt("photosCount"));
		assertEquals("At the lake", me.getJSONObject("primaryPhoto").getString("caption"));
		assertEquals(2, me.getJSONObject("primaryPhoto").getInt("index"));
	}

	@Test
	public void requiredStepsRefuseToGoOnWithoutAnAnswer() {
		logIn();
		LocationOnboardingView location = at(LocationOnboardingView.class);
		// Continuing with the countries loaded but nothing entered must show the banner and keep
		// the same view object.
		countries();
		next();
		assertBanner("Please enter a valid country, zip code, and city");
		assertSame(location, onboarding.getCurrentView());

		app.click(R.id.onboarding_back_button);
		FirstNameOnboardingView firstName = at(FirstNameOnboardingView.class);
		// The first name step is prefilled from the member. Its back button is invisible because
		// it is the first step.
		assertEquals("Casey", text(R.id.simple_edittext_edittext));
		assertEquals(View.INVISIBLE, app.view(R.id.onboarding_back_button).getVisibility());
		// Whitespace-only input is refused like an empty name.
		app.type(R.id.simple_edittext_edittext, "  ");
		next();
		assertBanner("Please enter your first name");
		assertSame(firstName, onboarding.getCurrentView());
		app.type(R.id.simple_edittext_edittext, "Cassie");
		next();
		at(LocationOnboardingView.class);
		// Passing the step saves the new name on the server.
		assertEquals("Cassie", member.string("firstName"));
	}

	@Test
	public void zipLookupOffersTheCitiesItFindsAndOtherCountriesTakeACity() throws Exception {
		logIn();
		at(LocationOnboardingView.class);
		// An unknown zip shows the banner and leaves the city unset.
		enterZip("99999");
		assertBanner("Postal code not found. Please check your entry and try again");
		assertNull(member.string("city"));

		enterZip("90291");
		// This zip returns three cities, offered in the latest dialog. Choosing entry 1 stores
		// that city together with its state and zip.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, chooser.getListView().getCount());
		assertEquals("Los Angeles", chooser.getListView().getItemAtPosition(1));
		shadowOf(chooser).clickOnItem(1);
		at(EthnicityOnboardingView.class);
		assertEquals("Los Angeles", member.string("city"));
		assertEquals("CA", member.string("stateProvince"));
		assertEquals("90291", member.string("postalCode"));

		app.click(R.id.onboarding_back_button);
		at(LocationOnboardingView.class);
		Spinner countries = countries();
		for (int i = 0; i < countries.getCount(); i++) {
			if ("Canada".equals(countries.getItemAtPosition(i))) {
				// Selecting Canada swaps the zip field for a city field. The country is then
				// stored as "CA", the same letters used above as a state.
				countries.setSelection(i);
			}
		}
		app.waitForView(R.id.location_city_edittext);
		assertFalse(app.view(R.id.location_zip_edittext).isShown());
		app.type(R.id.location_city_edittext, "Toronto");
		next();
		at(EthnicityOnboardingView.class);
		assertEquals("Toronto", member.string("city"));
		assertEquals("CA", member.string("country"));
	}

	@Test
	public void aboutMeQuestionsStopAtThreeAndAreFilledUpToThree() throws Exception {
		// Member 1001's profile, minus identity, status, the about-me answers and the later steps'
		// answers, is merged into the incomplete member. With no clicks in between, the flow
		// should open at the about-me questions.
		JSONObject answered = app.server.members().byId("1001").profile();
		for (String key : new String[] { "id", "email", "gender", "desiredGender", "onboardingStatus", "aboutMeQuestions",
				"howHearAboutUs", "headline", "description" }) {
			answered.remove(key);
		}
		member.merge(answered);
		logIn();
		at(AboutMeQuestionsOnboardingView.class);
		ViewGroup boxes = group(R.id.multi_select_checkbox_section);
		for (int i = 0; i < 4; i++) {
			((CheckBox) boxes.getChildAt(i)).performClick();
		}
		// Only three boxes can be checked: the fourth click leaves its box unchecked.
		assertFalse(((CheckBox) boxes.getChildAt(3)).isChecked());
		((CheckBox) boxes.getChildAt(0)).performClick();
		next();
		at(HearAboutView.class);
		JSONArray chosen = member.profile().getJSONArray("aboutMeQuestions");
		String[] json = app.context.getResources().getStringArray(R.array.json_about_me_questions);
		assertEquals(3, chosen.length());
		assertTrue(chosen.toString().contains(json[1]) && chosen.toString().contains(json[2]));
	}

	private void logIn() {
		app.launch();
		app.waitFor(LoginActivity.class);
		app.type(R.id.email_EditText, "incomplete@example.com");
		app.type(R.id.password_EditText, "password1");
		app.click(R.id.login_Button);
		// onboarding is only set here, so every helper that reads the current step needs logIn
		// first.
		onboarding = app.waitFor(OnboardingActivity.class);
	}

	private <T extends AbstractOnboardingView> T at(final Class<T> step) {
		// Waits until the current view is of the step's class, then returns it typed.
		until("onboarding reaches " + step.getSimpleName(), () -> step.isInstance(onboarding.getCurrentView()));
		return step.cast(onboarding.getCurrentView());
	}

	private AbstractOnboardingView stepAfter(final AbstractOnboardingView previous) {
		// Compares by identity, so it returns only once a different view object has become
		// current.
		until("onboarding leaves " + previous, () -> onboarding.getCurrentView() != previous);
		return onboarding.getCurrentView();
	}

	/** Runs the app until the condition holds, then lets it settle. */
	private void until(String what, BooleanSupplier condition) {
		// The deadline is wall-clock time. Each failed check settles the app again, and the
		// assertion message names what was awaited.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			app.settle();
		}
	}

	/** The country spinner, once the countries have come from the server. */
	private Spinner countries() {
		final Spinner spinner = (Spinner) app.view(R.id.location_countries_spinner);
		// The spinner is filled after a server reply, so it is empty until then.
		until("countries are listed", () -> spinner.getCount() > 0);
		return spinner;
	}

	private void enterZip(String zip) {
		// Waiting for the countries first keeps the zip from being sent before the spinner has
		// entries.
		countries();
		app.type(R.id.location_zip_edittext, zip);
		next();
	}

	private void next() {
		app.click(R.id.onboarding_continue_button);
	}

	private void upload(String caption) {
		// optInt reads 0 when photosCount is absent. The wait then needs the count to rise above
		// that value and a primary photo to exist.
		final int photos = app.server.users().privateJson(member).optInt("photosCount");
		app.waitFor(PicturePreviewActivity.class);
		app.type(R.id.profilepicture_preview_edittext, caption);
		app.click(R.id.profilepicture_preview_upload);
		app.waitFor(OnboardingActivity.class);
		until("the photo is uploaded as primary", () -> app.server.users().privateJson(member).optInt("photosCount") > photos
				&& app.server.users().privateJson(member).has("primaryPhoto"));
	}

	private ViewGroup group(int id) {
		return (ViewGroup) app.view(id);
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	private String continueText() {
		return ((Button) app.view(R.id.onboarding_continue_button)).getText().toString();
	}

	private void assertBanner(String message) {
		// The banner appears after the click is processed, so it is waited for before its text is
		// read.
		until("the error banner shows", () -> app.view(R.id.onboarding_error_banner).isShown());
		assertEquals(message, text(R.id.error_TextView2));
	}

	private void waitForStart(final Class<?> screen) {
		until("the app starts " + screen.getSimpleName(), () -> app.lastStarted().equals(screen.getName()));
	}

	private static Bitmap picture() {
		// A fixed 64 by 48 bitmap filled with one color, enough for the gallery and camera paths
		// to supply an image.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		return bitmap;
	}
}
