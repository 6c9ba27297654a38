/*
 * Robolectric tests for the path from the login screen to a new account: the tour gallery, the
 * registration form with its local and server-side checks, the legal links that open
 * BrowserActivity, and what a successful registration stores. Each test creates the App that the
 * helpers share, and stop tears it down afterwards. fill enters the form through the same dialogs
 * a member uses. type taps each field before typing, so the form's touch and focus handling runs
 * as well.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.store.CountriesStore;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.BrowserActivity;
import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.OnboardingActivity;
import com.solnoza.android.ui.RegisterActivity;
import com.solnoza.android.ui.TourActivity;
import com.solnoza.android.utilities.BrowserUtility;
import com.solnoza.android.widgets.views.SwipeGallery;
import com.solnoza.standin.Member;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

	/**
	 * The twelve dot views in slide order, so in orangeDot an index equals a gallery position.
	 */
	private static final int[] DOTS = { R.id.tour_dot1_imageView, R.id.tour_dot2_imageView, R.id.tour_dot3_imageView,
			R.id.tour_dot4_imageView, R.id.tour_dot5_imageView, R.id.tour_dot6_imageView, R.id.tour_dot7_imageView,
			R.id.tour_dot8_imageView, R.id.tour_dot9_imageView, R.id.tour_dot10_imageView, R.id.tour_dot11_imageView,
			R.id.tour_dot12_imageView };

	private App app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void tourSwipesSlideBySlideToTheRegisterButton() {
		app = App.start();
		app.waitFor(LoginActivity.class);
		app.click(R.id.tour_button_layout);
		app.waitFor(TourActivity.class);
		// The X returns to the login screen; the tour is then opened a second time for the swipe
		// checks.
		app.click(R.id.tour_X_imageView);
		app.waitFor(LoginActivity.class);

		app.click(R.id.tour_button_layout);
		TourActivity tour = app.waitFor(TourActivity.class);
		SwipeGallery gallery = (SwipeGallery) app.view(R.id.tour_gallery);
		assertEquals(0, gallery.getSelectedItemPosition());
		swipeLeft(gallery);
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(1, orangeDot());
		// A tap on a dot moves one slide toward it.
		app.click(R.id.tour_dot12_imageView);
		assertEquals(2, gallery.getSelectedItemPosition());
		// Nine more swipes, for i = 2 to 10, reach position 11, the last of twelve slides, where
		// the register button is used.
		for (int i = 2; i < 11; i++) {
			swipeLeft(gallery);
		}
		assertEquals(11, gallery.getSelectedItemPosition());
		assertEquals(11, orangeDot());
		app.click(R.id.tour_register_button);
		app.waitFor(RegisterActivity.class);
		// Starting registration finishes the tour.
		assertTrue(tour.isFinishing());
	}

	@Test
	public void registrationCreatesTheMemberAndOpensOnboarding() {
		openRegistration();
		// Months use Calendar's zero-based constants, and MAY is stored as 05, giving 1990-05-12
		// on the server.
		fill("new@example.com", "secret1", 1990, Calendar.MAY, 12);
		((CheckBox) app.view(R.id.register_emailresults_checkbox)).setChecked(false);
		app.click(R.id.register_createaccount_button);
		// OnboardingActivity is held, so success is detected from the recorded start Intent.
		waitForStart(OnboardingActivity.class);

		Member member = app.server.members().byEmail("new@example.com");
		// Item 0 of the first dialog and item 1 of the second in fill become MALE and FEMALE, and
		// the zip typed there becomes desiredPostalCode.
		assertEquals("MALE", member.string("gender"));
		assertEquals("FEMALE", member.string("desiredGender"));
		assertEquals("1990-05-12", member.string("birthDate"));
		assertEquals("10001", member.string("desiredPostalCode"));
		assertEquals("NONE", member.string("mbmFrequency"));
		// The new member also becomes the session user, both in the session preferences and in
		// UserStore.
		assertEquals(member.id(), SessionPreferenceService.getSessionUserId(app.context));
		assertEquals(member.id(), UserStore.instance().loadSessionUser(app.context).getUserId());
		assertTrue(app.started.get(app.started.size() - 1).getBooleanExtra(Settings.EMAIL_UPDATES, false));
		assertNotNull(CountriesStore.instance().getCountry("United States", app.context));
	}

	@Test
	public void registrationErrorsAreShownPerFieldOrListedFromTheServer() {
		openRegistration();
		// With nothing filled in, each of the six fields is marked selected and its error view is
		// shown, along with the banner.
		app.click(R.id.register_createaccount_button);
		int[] fields = { R.id.register_mygender_button, R.id.register_theirgender_button, R.id.register_zipcode_edittext,
				R.id.register_birthdate_button, R.id.register_email_edittext, R.id.register_password_edittext };
		int[] errors = { R.id.register_error_mygender, R.id.register_error_theirgender, R.id.register_error_zip,
				R.id.register_error_birthday, R.id.register_error_email, R.id.register_error_password };
		for (int i = 0; i < fields.length; i++) {
			assertTrue(app.view(fields[i]).isSelected());
			assertTrue(app.view(errors[i]).isShown());
		}
		assertTrue(app.view(R.id.register_error_banner).isShown());

		// A five-letter password fails only the password check, while the email passes.
		fill("new@example.com", "short", 1990, Calendar.MAY, 12);
		app.click(R.id.register_createaccount_button);
		assertTrue(app.view(R.id.register_error_password).isShown());
		assertFalse(app.view(R.id.register_error_email).isShown());

		Calendar today = Calendar.getInstance();
		// A birth year 17 years back is rejected with a dialog.
		fill("new@example.com", "secret1", today.get(Calendar.YEAR) - 17, Calendar.MAY, 12);
		app.click(R.id.register_createaccount_button);
		assertEquals("You must be 18 years of age or older to register for Sparkr", message());

		// 18 today: old enough, so the server's answer shows.
		fill("emma@example.com", "secret1", today.get(Calendar.YEAR) - 18, today.get(Calendar.MONTH), today.get(Calendar.DATE));
		app.click(R.id.register_createaccount_button);
		app.settle();
		assertTrue(message().contains("- This email address is already registered"));
		assertNull(app.server.members().byEmail("new@example.com"));
		assertTrue(app.current() instanceof RegisterActivity);
	}

	@Test
	public void legalLinksAndHtmlOpenTheBrowser() {
		openRegistration();
		TextView disclaimer = (TextView) app.view(R.id.register_disclaimer);
		Spanned text = (Spanned) disclaimer.getText();
		// The ClickableSpan over the first letter of Terms is found with getSpans and invoked
		// directly through onClick.
		text.getSpans(text.toString().indexOf("Terms"), text.toString().indexOf("Terms") + 1, ClickableSpan.class)[0].onClick(disclaimer);
		app.waitFor(BrowserActivity.class);
		assertEquals("http://www.sparkr.example/terms/", shadowOf((WebView) app.view(R.id.browser_webview)).getLastLoadedUrl());
		assertTrue(app.view(R.id.browser_navbar).isShown());

		// With HTML content, the browser loads the data through loadDataWithBaseURL and its navbar
		// is hidden.
		BrowserUtility.launchBrowserWithHTML("<p>Notice</p>", true, app.current());
		app.settle();
		assertEquals("<p>Notice</p>", shadowOf((WebView) app.view(R.id.browser_webview)).getLastLoadDataWithBaseURL().data);
		assertFalse(app.view(R.id.browser_navbar).isShown());
	}

	private void openRegistration() {
		// Onboarding is held so that a successful registration shows up only as a recorded start.
		app = App.prepare().hold(OnboardingActivity.class).launch();
		app.waitFor(LoginActivity.class);
		app.click(R.id.register_Button);
		app.waitFor(RegisterActivity.class);
	}

	/** Fills the form the way a member does: genders and birthday through their dialogs. */
	private void fill(String email, String password, int birthYear, int birthMonth, int birthDay) {
		app.click(R.id.register_mygender_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		app.click(R.id.register_theirgender_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		app.click(R.id.register_birthdate_button);
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		birthday.updateDate(birthYear, birthMonth, birthDay);
		// updateDate only moves the picker; the positive button commits the date to the form.
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(R.id.register_zipcode_edittext, "10001");
		type(R.id.register_email_edittext, email);
		type(R.id.register_password_edittext, password);
	}

	private void type(int id, String text) {
		View field = app.view(id);
		long t = SystemClock.uptimeMillis();
		// A DOWN and UP at (5, 5) tap the field first, as a member's touch would, before the text
		// is typed.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		app.type(id, text);
		app.settle();
	}

	private String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog is dismissed before its message is returned, so a later call checks a newly
		// shown dialog.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	private void waitForStart(Class<?> screen) {
		long end = System.currentTimeMillis() + 20000;
		// Polls the recorded start Intents until the last one is the given screen, failing after
		// 20 seconds.
		while (app.started.isEmpty() || !app.lastStarted().equals(screen.getName())) {
			assertTrue("app did not start " + screen.getSimpleName(), System.currentTimeMillis() < end);
			app.settle();
		}
	}

	private void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// A right-to-left drag from x = 250 to 50 at y = 200 over 60 ms moves the gallery one
		// slide forward.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 120, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 200, 0));
		app.settle();
	}

	/** The index of the one orange dot. */
	private int orangeDot() {
		int orange = -1;
		for (int i = 0; i < DOTS.length; i++) {
			ImageView dot = (ImageView) app.view(DOTS[i]);
			// Exactly one dot may have this pixel at (6, 6): a second match fails the
			// assertEquals, and with no match the result stays -1.
			if (((BitmapDrawable) dot.getDrawable()).getBitmap().getPixel(6, 6) == 0xFFF57C00) {
				assertEquals(-1, orange);
				orange = i;
			}
		}
		return orange;
	}
}
