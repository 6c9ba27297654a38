/*
 * Covers the outcomes of the login form. Good credentials store the session, user id and the rate
 * settings the server sends, then open Home; unfinished onboarding opens onboarding instead. Wrong
 * or empty passwords and a missing network leave the session token empty. A stored session skips
 * the form on relaunch, and the recovery link opens a view intent on the server's recovery page.
 * Most tests hold Home and Onboarding and watch the started intents through waitForStart.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.OnboardingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Does not wait for the result, so each caller waits for the outcome it expects.
	 */
	private void logIn(String email, String password) {
		app.waitFor(LoginActivity.class);
		app.type(R.id.email_EditText, email);
		app.type(R.id.password_EditText, password);
		app.click(R.id.login_Button);
	}

	@Test
	public void goodAccountStoresSessionAndConfigurationAndOpensHome() {
		app = App.prepare().hold(HomeActivity.class, OnboardingActivity.class).launch();
		logIn("complete@example.com", "password1");
		waitForStart(HomeActivity.class);
		assertEquals("1001", SessionPreferenceService.getSessionUserId(app.context));
		assertFalse(SessionPreferenceService.getSessionToken(app.context).isEmpty());
		// The interval of 5 and the rate flag come from the server configuration stored during
		// login; this first login makes the count 1.
		assertEquals(5, SessionPreferenceService.getRateLoginsInterval(app.context));
		assertTrue(SessionPreferenceService.shouldShowRateNotification(app.context));
		assertEquals(1, SessionPreferenceService.getNumberLogins(app.context));
	}

	@Test
	public void incompleteOnboardingOpensOnboarding() {
		app = App.prepare().hold(HomeActivity.class, OnboardingActivity.class).launch();
		logIn("incomplete@example.com", "password1");
		waitForStart(OnboardingActivity.class);
	}

	@Test
	public void wrongPasswordShowsTheBanner() {
		app = App.prepare().hold(HomeActivity.class, OnboardingActivity.class).launch();
		logIn("complete@example.com", "wrong-password");
		TextView banner = (TextView) app.waitForView(R.id.error_TextView2);
		assertEquals("Invalid username and/or password", banner.getText().toString());
		assertTrue(app.view(R.id.login_error).isShown());
		// A rejected login stores no token.
		assertTrue(SessionPreferenceService.getSessionToken(app.context).isEmpty());
	}

	@Test
	public void emptyPasswordShowsTheErrorWithoutARequest() {
		app = App.prepare().hold(HomeActivity.class, OnboardingActivity.class).launch();
		logIn("complete@example.com", "");
		assertTrue(app.waitForView(R.id.login_error).isShown());
		assertTrue(app.current() instanceof LoginActivity);
		// Only the launch intent was started, so the form stayed on screen and opened nothing
		// else.
		assertTrue(app.started.size() == 1);
	}

	@Test
	public void noNetworkShowsTheAppsNoConnectionDialog() {
		app = App.prepare().hold(HomeActivity.class, OnboardingActivity.class).launch();
		app.waitFor(LoginActivity.class);
		ConnectivityManager connectivity = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app shows its own dialog and stores no session.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		logIn("complete@example.com", "password1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.context.getString(R.string.no_network), shadowOf(dialog).getMessage().toString());
		assertTrue(SessionPreferenceService.getSessionToken(app.context).isEmpty());
	}

	@Test
	public void storedRecentSessionSkipsTheForm() {
		app = App.prepare().hold(HomeActivity.class, OnboardingActivity.class).launch();
		logIn("complete@example.com", "password1");
		waitForStart(HomeActivity.class);
		app.relaunch();
		// The relaunch starts at LoginActivity, which forwards to Home at once: two starts in all.
		assertEquals(LoginActivity.class.getName(), app.started.get(0).getComponent().getClassName());
		waitForStart(HomeActivity.class);
		assertEquals(2, app.started.size());
	}

	@Test
	public void forgotPasswordOpensTheRecoveryPage() {
		app = App.start();
		app.waitFor(LoginActivity.class);
		TextView forgot = (TextView) app.view(R.id.forgotten_pasword);
		((android.text.Spanned) forgot.getText()).getSpans(0, 1, android.text.style.ClickableSpan.class)[0].onClick(forgot);
		Intent view = app.context == null ? null : shadowOf(app.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The recovery page is under the server's base URL.
		assertEquals(app.server.getUrl() + "/flow/password-recovery", view.getDataString());
	}

	/**
	 * started is checked for emptiness first, so lastStarted is only called once there is an
	 * entry; the loop fails after twenty seconds.
	 */
	private void waitForStart(Class<?> screen) {
		long end = System.currentTimeMillis() + 20000;
		while (app.started.isEmpty() || !app.lastStarted().equals(screen.getName())) {
			assertTrue("app did not start " + screen.getSimpleName(), System.currentTimeMillis() < end);
			app.settle();
		}
	}
}
