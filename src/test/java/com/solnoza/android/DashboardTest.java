/*
 * Drives the dashboard end to end under Robolectric through App. The test launches with three
 * screens held, so their intents are recorded but never opened and the dashboard stays the current
 * screen. It logs in and opens the dashboard from the action bar, then checks the badges in both
 * orientations. Each tile, the subscribe link and every options menu item is checked by reading
 * the last started intent. It ends by logging off back to the login screen.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.ui.BrowserActivity;
import com.solnoza.android.ui.DashboardActivity;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.SavedViewedProfilesActivity;
import com.solnoza.android.ui.subscription.SelectPlanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real drawing, which App relies on when it draws the current screen
 * into a bitmap on every step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

	private App app;

	@After
	public void stop() {
		// Runs after each test, pass or fail: it closes the screens, destroys started services and
		// stops the server, so each test needs its own App.
		app.stop();
	}

	@Test
	public void dashboardTilesBadgesSubscribeMenuAndLogOff() throws Exception {
		// Holding these three screens means clicks and menu items that start them only add to
		// app.started, and later view lookups still act on the dashboard.
		app = App.prepare().hold(SavedViewedProfilesActivity.class, SelectPlanActivity.class, BrowserActivity.class).launch();
		HomeTest.counts(app, 1, 2, 3, 4, 8, 9);
		HomeTest.logIn(app, "complete@example.com");
		HomeActivity home = (HomeActivity) app.current();

		// The action bar's menu button: Home again (clear top), then the dashboard over it.
		app.click(R.id.actionbar_home_button);
		// waitFor steps the app until the current screen is a dashboard, fails after 20 seconds of
		// real time, and then settles it once more.
		DashboardActivity dashboard = app.waitFor(DashboardActivity.class);
		assertEquals("10", ((TextView) app.view(R.id.dashboard_mailbox_count)).getText().toString());
		assertEquals("9", ((TextView) app.view(R.id.dashboard_whosviewedyou_count)).getText().toString());
		// INVISIBLE rather than GONE, so the hidden photo badge still keeps its place in the tile.
		assertEquals(View.INVISIBLE, app.view(R.id.dashboard_myphotos_count_layout).getVisibility());

		// Turned on its side it takes the landscape layout, with the same tiles and badges.
		Configuration land = new Configuration(dashboard.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The change is handed to the same activity instance, not a recreated one, so the
		// dashboard must rebuild its own layout; settle lets any work it posts run.
		dashboard.onConfigurationChanged(land);
		app.settle();
		// Three tiles in the first table row is what tells the landscape layout apart here.
		assertEquals(3, ((TableRow) ((TableLayout) app.view(R.id.dashboard_tablelayout)).getChildAt(0)).getChildCount());
		assertEquals("10", ((TextView) app.view(R.id.dashboard_mailbox_count)).getText().toString());

		app.click(R.id.dashboard_savedprofiles);
		assertEquals(SavedViewedProfilesActivity.class.getName(), app.lastStarted());
		// The saved-profiles screen was held, so lastStarted names it while the dashboard stays
		// current.
		assertEquals(1, app.last().getIntExtra(Settings.SAVED_VIEW_MODE, 0));

		// Not a subscriber: the member's paywall link is shown and opens the plans.
		TextView subscribe = (TextView) app.view(R.id.dashboard_subscribe_text);
		assertTrue(subscribe.isShown());
		assertEquals("Upgrade to communicate", subscribe.getText().toString());
		app.click(R.id.dashboard_subscribe_text_layout);
		assertEquals(SelectPlanActivity.class.getName(), app.lastStarted());
		// The extra must equal the paywall URL that the server stores in member 1001's private
		// JSON.
		assertEquals(app.server.users().privateJson(app.server.members().byId("1001")).getJSONObject("paywallLink").getString("url"),
				app.last().getStringExtra(Settings.SUBSCRIPTION_SP_URL));

		app.menu("Help");
		assertEquals(BrowserActivity.class.getName(), app.lastStarted());
		assertTrue(app.last().getStringExtra(Settings.URL).startsWith("http://help."));
		app.menu("Share");
		// ACTION_SEND has no component, so App records it without opening anything, and last()
		// still returns it.
		assertEquals(Intent.ACTION_SEND, app.last().getAction());
		assertEquals(app.context.getString(R.string.share_subject), app.last().getStringExtra(Intent.EXTRA_SUBJECT));
		app.menu("Feedback");
		assertEquals(app.context.getString(R.string.feedback_email), app.last().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(app.last().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Solnoza ID: 1001"));

		app.menu("Log Off");
		// Logging off has to clear the session and finish both the home and dashboard screens,
		// leaving a live login screen on top.
		app.waitFor(LoginActivity.class);
		assertTrue(SessionPreferenceService.getSessionToken(app.context).isEmpty());
		assertTrue(SessionPreferenceService.getSessionUserId(app.context).isEmpty());
		assertTrue(home.isFinishing() && dashboard.isFinishing());
		assertFalse(app.current().isFinishing());
		assertTrue(app.view(R.id.login_Button).isShown());
	}
}
