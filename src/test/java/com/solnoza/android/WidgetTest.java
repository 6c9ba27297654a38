package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.ui.BrowserActivity;
import com.solnoza.android.ui.DashboardActivity;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.SavedViewedProfilesActivity;
import com.solnoza.android.ui.SearchResultsActivity;
import com.solnoza.android.ui.SplashActivity;
import com.solnoza.android.ui.comm.MailboxActivity;
import com.solnoza.android.ui.profile.CorkboardActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.widgets.appwidget.SolnozaAppWidgetProvider;
import com.solnoza.android.widgets.appwidget.WidgetCountService;
import com.solnoza.standin.Member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	private App app;
	private ShadowAppWidgetManager widgets;
	/**
	 * The id of the widget that the view helpers read, set by place and reassignable by a test.
	 */
	private int id;

	@After
	public void stop() {
		app.stop();
	}

	private App start() {
		return App.prepare().hold(ProfileActivity.class, MailboxActivity.class, SavedViewedProfilesActivity.class,
				SearchResultsActivity.class, CorkboardActivity.class, BrowserActivity.class).launch();
	}

	/** Places the widget on the home screen, as the launcher does. */
	private void place() {
		widgets = shadowOf(AppWidgetManager.getInstance(app.context));
		// Each call creates another widget with the app's layout and keeps its new id.
		id = widgets.createWidget(SolnozaAppWidgetProvider.class, R.layout.solnoza_appwidget_layout);
	}

	private View view(int viewId) {
		return widgets.getViewFor(id).findViewById(viewId);
	}

	private String text(int viewId) {
		return ((TextView) view(viewId)).getText().toString();
	}

	/** Whether the view and all around it are visible (the widget is in no window). */
	private boolean shown(int viewId) {
		// The widget's views are in no window, so isShown cannot be used. Instead every ancestor
		// up to the root must be VISIBLE.
		for (View view = view(viewId); view != null; view = (View) view.getParent()) {
			if (view.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** Runs the app until the widget shows the text in the view. */
	private void waitFor(int viewId, String text) {
		long end = System.currentTimeMillis() + 20000;
		// The text alone is not enough, because a hidden layout can still hold the expected text.
		while (!(text.equals(text(viewId)) && shown(viewId))) {
			if (System.currentTimeMillis() > end) {
				fail("Widget shows " + text(viewId) + ", not " + text);
			}
			app.settle();
		}
	}

	private Intent click(int viewId) {
		int before = app.started.size();
		view(viewId).performClick();
		app.settle();
		// Each click must start exactly one intent, which the helper returns.
		assertEquals(before + 1, app.started.size());
		return app.started.get(before);
	}

	@Test
	public void afterLoginShowsCountsAndAMemberOfThePrimarySearch() {
		app = start();
		HomeTest.counts(app, 1, 2, 3, 4, 8, 9);
		HomeTest.logIn(app, "complete@example.com");
		// Waits for the search results so the primary search has been run before the widget is
		// placed.
		app.waitForView(R.id.search_results_layout);
		place();

		Member olivia = app.server.members().byId("1004");
		waitFor(R.id.widget_userName, "Olivia");
		assertEquals(olivia.age() + ", Brooklyn", text(R.id.widget_userAgeLocation));
		assertEquals(olivia.string("description"), text(R.id.widget_userDescription));
		assertEquals("0", text(R.id.widget_photocount));
		// With no photos (the count is 0), the picture is the woman_results drawable.
		assertEquals(R.drawable.woman_results, shadowOf(((ImageView) view(R.id.widget_picture)).getDrawable()).getCreatedFromResId());
		assertEquals(Arrays.asList("1", "2", "7"), Arrays.asList(text(R.id.widget_email_count),
				text(R.id.widget_icebreakers_count), text(R.id.widget_nudges_count)));

		// A second widget's buttons leave the first one's as they were.
		int first = id;
		place();
		waitFor(R.id.widget_userName, "Olivia");
		// After the second widget shows Olivia, the helpers are pointed back at the first one, so
		// the clicks below test its buttons.
		id = first;

		// Each click opens Home, which then opens what was clicked.
		app.hold(HomeActivity.class);
		Object[][] clicks = { { R.id.widget_email_button, "emailsCountClick" },
				{ R.id.widget_icebreakers_button, "icebreakersCountClick" }, { R.id.widget_nudges_button, "nudgesCountClick" },
				{ R.id.widget_actionbar_picture_button, "photoClick" }, { R.id.widget_actionbar_search_button, "searchClick" },
				{ R.id.actionbar_logo, "logoClick" }, { R.id.widget_readMore, "readMoreClick" },
				{ R.id.searchresult_picture_layout, "viewPhotosClick" } };
		for (Object[] click : clicks) {
			// Each button starts HomeActivity with its click type as an extra.
			Intent home = click((Integer) click[0]);
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(click[1], home.getStringExtra(SolnozaAppWidgetProvider.TYPE_OF_CLICK));
		}
		// Tapping the name carries the shown member's id.
		assertEquals("1004", click(R.id.widget_userName).getStringExtra(Settings.USER_ID));
		assertEquals("Olivia", ((BasicUser) click(R.id.searchresult_picture_layout).getSerializableExtra(Settings.USER)).getFirstName());

		// Every 30 minutes the widget fetches the member again and shows the new counts.
		HomeTest.counts(app, 5, 2, 3, 6, 8, 9);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent operation = shadowOf(alarm.operation).getSavedIntent();
			// Only the alarm aimed at WidgetCountService is checked and fired.
			if (operation.getComponent().getClassName().equals(WidgetCountService.class.getName())) {
				// The alarm must trigger more than 29 minutes from now.
				assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 29 * 60000);
				alarms.fireAlarm(alarm);
			}
		}
		// The email count changes to the new 5.
		waitFor(R.id.widget_email_count, "5");
		assertEquals("9", text(R.id.widget_nudges_count));
		// A refresh keeps the member that was already shown.
		assertEquals("Olivia", text(R.id.widget_userName));
	}

	@Test
	public void rightArrowStepsThroughTheResultsAndLoadsMore() throws Exception {
		app = start();
		// Nine more women who match the primary search: eleven results, newest first.
		List<String> expected = new ArrayList<String>();
		app.addMatches(9);
		for (int i = 1; i <= 9; i++) {
			// Inserting each at the front gives Match9 down to Match1, matching the newest-first
			// order.
			expected.add(0, "Match" + i);
		}
		expected.addAll(Arrays.asList("Olivia", "Emma"));
		HomeTest.logIn(app, "complete@example.com");
		app.waitForView(R.id.search_results_layout);
		place();

		for (int i = 0; i < expected.size(); i++) {
			// The first member shows without any tap on the arrow.
			if (i > 0) {
				view(R.id.widget_rightArrow).performClick();
			}
			if (i == 8) {
				// Past the first page of eight the next page loads.
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(shown(R.id.widget_loading_text) && !shown(R.id.widget_userLayout));
				assertEquals("Loading data...", text(R.id.widget_loading_text));
			}
			waitFor(R.id.widget_userName, expected.get(i));
		}
		// From Emma, the last of the eleven, the left arrow goes back one to Olivia.
		view(R.id.widget_leftArrow).performClick();
		waitFor(R.id.widget_userName, "Olivia");
	}

	@Test
	public void loggedOutItAsksToLogIn() {
		app = start();
		app.waitFor(LoginActivity.class);
		place();
		waitFor(R.id.widget_error, "You are not logged in");
		// The details text is the provider's LOGIN_DETAILS constant.
		assertEquals(SolnozaAppWidgetProvider.LOGIN_DETAILS, text(R.id.widget_error_details));
		assertTrue(!shown(R.id.widget_userLayout) && !shown(R.id.widget_line_buttons));
		app.hold(SplashActivity.class);
		// Tapping the logged-out widget starts SplashActivity.
		assertEquals(SplashActivity.class.getName(), click(R.id.widget_mainLayout).getComponent().getClassName());

		// Logging off and in again refresh it (the first login may beat Home to the primary search).
		HomeTest.logIn(app, "complete@example.com");
		app.click(R.id.actionbar_home_button);
		app.waitFor(DashboardActivity.class);
		app.menu("Log Off");
		app.waitFor(LoginActivity.class);
		// Logging off switches the widget back to the login prompt.
		waitFor(R.id.widget_error, "You are not logged in");
		HomeTest.logIn(app, "complete@example.com");
		// Logging in again brings the primary search's first member back.
		waitFor(R.id.widget_userName, "Olivia");
	}
}
