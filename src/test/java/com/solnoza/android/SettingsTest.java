/*
 * Logs in as the complete member, reaches Settings through Profile's menu, and checks the intent
 * each row starts. It then checks that logging out returns to Login, empties the stored session
 * and finishes the three screens it passed through.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.ui.BrowserActivity;
import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.TourActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.ui.profile.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	private App app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void rowsStartWhatTheySayAndLogOutReturnsToLogin() {
		app = App.prepare().hold(BrowserActivity.class, TourActivity.class).launch();
		HomeTest.logIn(app, "complete@example.com");
		// References to the three screens are kept so the last assertion can check that logout
		// finished them.
		Activity home = app.current();
		app.click(R.id.viewProfile_Button);
		Activity profile = app.waitFor(ProfileActivity.class);
		app.waitForView(R.id.profile_profilelayout);
		app.menu("Settings");
		Activity settings = app.waitFor(SettingsActivity.class);

		app.click(R.id.feedback_layout);
		assertEquals(Intent.ACTION_SEND, app.last().getAction());
		// The feedback message ends with the logged-in member's id.
		assertTrue(app.last().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("Solnoza ID: 1001"));
		app.click(R.id.rate_layout);
		assertEquals("market://details?id=com.solnoza.android", app.last().getDataString());
		app.click(R.id.tour_layout);
		assertEquals(TourActivity.class.getName(), app.lastStarted());
		app.click(R.id.help_layout);
		assertEquals(BrowserActivity.class.getName(), app.lastStarted());
		// Help opens the in-app browser, with its page passed in the URL extra.
		assertEquals("http://help.sampleapp.example/app/answers/list/c/8464/", app.last().getStringExtra(Settings.URL));

		app.click(R.id.logout_layout);
		app.waitFor(LoginActivity.class);
		// After logout the session token and user id read back as empty strings.
		assertEquals("", SessionPreferenceService.getSessionToken(app.context));
		assertEquals("", SessionPreferenceService.getSessionUserId(app.context));
		assertTrue(home.isFinishing() && profile.isFinishing() && settings.isFinishing());
	}
}
