/*
 * Checks that the launcher intent targets the splash screen and that the app then reaches the
 * login form with both fields shown.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	private App app;

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void launcherOpensSplashThenLogin() {
		app = App.start();
		// launcher is the intent App.start used, so its component names the app's entry screen.
		assertEquals(SplashActivity.class.getName(), app.launcher.getComponent().getClassName());
		app.waitFor(LoginActivity.class);
		assertTrue(app.view(R.id.email_EditText).isShown());
		assertTrue(app.view(R.id.password_EditText).isShown());
	}
}
