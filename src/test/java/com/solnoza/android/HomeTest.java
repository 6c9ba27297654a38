/*
 * Exercises the home screen after login: the member's own summary, the counters the server
 * reports, the short list of search results and where each tile, button, action-bar item and menu
 * entry leads. It also covers the five-minute refresh alarm, how the rate-us prompt counts logins
 * and honours its renotify period, and the application clearing its cache on low memory. logIn and
 * counts are static and take an App, so other test classes reuse them. Each test builds its own
 * App, and stop tears it down afterwards.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoza.android.model.user.User;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.ui.BrowserActivity;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.SavedViewedProfilesActivity;
import com.solnoza.android.ui.SearchResultsActivity;
import com.solnoza.android.ui.comm.MailboxActivity;
import com.solnoza.android.ui.profile.CorkboardActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.widgets.dialogs.RateUsDialog;
import com.solnoza.standin.Member;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * Set inside each test, because tests launch the app with different screens held.
	 */
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Uses the fixed fixture password and returns only once Home is showing; the caller must
	 * already have launched the app.
	 */
	static void logIn(App app, String email) {
		app.waitFor(LoginActivity.class);
		app.type(R.id.email_EditText, email);
		app.type(R.id.password_EditText, "password1");
		app.click(R.id.login_Button);
		app.waitFor(HomeActivity.class);
	}

	/** Sets the new counts the server reports (the mailbox and saved lists feed them). */
	static void counts(App app, int messages, int icebreakers, int nudges, int likes, int savedBy, int viewedBy) {
		// Pairs each counter name with its value; the loop steps by two to read one pair at a
		// time.
		Object[] counts = { "unreadMessages", messages, "unreadIcebreakers", icebreakers, "unreadNudges", nudges,
				"unreadLikes", likes, "savedBy", savedBy, "viewedBy", viewedBy };
		for (int i = 0; i < counts.length; i += 2) {
			// Copied into a final local so the lambda can capture it; the lambda gives the same
			// count for every member.
			final int count = (Integer) counts[i + 1];
			app.server.users().setCounter((String) counts[i], member -> count);
		}
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	@Test
	public void homeShowsOwnDetailsCountsAndPrimarySearchResults() throws Exception {
		// The screens Home can open are passed to hold; the test then checks the intents Home
		// sends through last and lastStarted.
		app = App.prepare().hold(ProfileActivity.class, MailboxActivity.class, SavedViewedProfilesActivity.class,
				SearchResultsActivity.class, CorkboardActivity.class, BrowserActivity.class).launch();
		// Set before login so that Home's first fetch already shows these values.
		counts(app, 1, 2, 3, 4, 8, 9);
		logIn(app, "complete@example.com");
		ViewGroup rows = (ViewGroup) app.waitForView(R.id.search_results_layout);

		Member me = app.server.members().byId("1001");
		assertEquals("Jordan", text(R.id.name_Textview));
		assertEquals(me.age() + ", New York", text(R.id.ageLocation_Textview));
		assertEquals("Profile " + app.server.users().privateJson(me).getInt("percentageProgress") + "% complete",
				text(R.id.completion_Textview));
		// The nudges-and-likes tile adds the two counters: 3 nudges plus 4 likes shows 7.
		assertEquals(Arrays.asList("1", "2", "7", "8", "9"), Arrays.asList(text(R.id.text_count),
				text(R.id.icebreakers_count), text(R.id.nudgesLikes_count), text(R.id.saves_count), text(R.id.views_count)));
		// The mail badge sums messages, icebreakers, nudges and likes: 1 + 2 + 3 + 4 = 10.
		assertEquals("10", text(R.id.actionbar_email_count));
		// A primary action bar (activityType in the layout) has no picture button.
		assertNull(app.view(R.id.actionbar_picture_button));

		// The women within 25 miles of 10001, aged 25-40, looking for men: newest member first.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.searchresult_name)).getText().toString());
		}
		// Two members match the search, listed with the newest member first.
		assertEquals(Arrays.asList("Olivia", "Emma"), names);
		assertTrue(app.view(R.id.home_showall_button).isShown());

		// Opening the second row passes profile 1003 at index 1, with every result id in list
		// order so the profile screen knows the whole result list.
		rows.getChildAt(1).findViewById(R.id.searchresult_result_layout).performClick();
		app.settle();
		Intent profile = app.last();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1003", profile.getStringExtra(Settings.USER_ID));
		assertEquals(1, profile.getIntExtra(Settings.CURRENT_USER_INDEX, -1));
		assertEquals(Arrays.asList("1004", "1003"), profile.getStringArrayListExtra(Settings.SEARCH_RESULT_IDS));

		// Each row gives the tile's view id, the screen it must open, the extra key, and the int
		// value expected under that key.
		Object[][] tiles = { { R.id.home_email_paper, MailboxActivity.class, Settings.MAIL_TYPE, 1 },
				{ R.id.home_icebreaker_paper, MailboxActivity.class, Settings.MAIL_TYPE, 2 },
				{ R.id.home_nudges_paper, MailboxActivity.class, Settings.MAIL_TYPE, 3 },
				{ R.id.home_saves_paper, SavedViewedProfilesActivity.class, Settings.SAVED_VIEW_MODE, 2 },
				{ R.id.home_viewed_paper, SavedViewedProfilesActivity.class, Settings.SAVED_VIEW_MODE, 3 } };
		for (Object[] tile : tiles) {
			app.click((Integer) tile[0]);
			assertEquals(((Class<?>) tile[1]).getName(), app.lastStarted());
			assertEquals(tile[3], app.last().getIntExtra((String) tile[2], 0));
		}
		app.click(R.id.viewProfile_Button);
		assertEquals("1001", app.last().getStringExtra(Settings.USER_ID));
		app.click(R.id.user_picture);
		assertEquals(CorkboardActivity.class.getName(), app.lastStarted());
		assertEquals("Jordan", ((User) app.last().getSerializableExtra(Settings.USER)).getFirstName());
		app.menu("Help");
		assertEquals(BrowserActivity.class.getName(), app.lastStarted());
		app.click(R.id.home_showall_button);
		assertTrue(app.last().getBooleanExtra(Settings.SHOW_RESULTS, false));
		app.click(R.id.home_modifysearch_button);
		assertEquals(SearchResultsActivity.class.getName(), app.lastStarted());
		assertTrue(app.last().getBooleanExtra(Settings.GO_TO_REFINE, false));

		// HomeService fetches the member again every five minutes and Home shows the new counts.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE));
		// The refresh alarm is scheduled asynchronously after Home loads, so the test settles
		// until one appears or twenty seconds pass.
		long end = System.currentTimeMillis() + 20000;
		while (alarms.peekNextScheduledAlarm() == null && System.currentTimeMillis() < end) {
			app.settle();
		}
		ShadowAlarmManager.ScheduledAlarm refresh = alarms.peekNextScheduledAlarm();
		// Integer division floors the result: with 299,000 ms left it gives 4, which is why the
		// accepted range is 4 to 5.
		long minutes = (refresh.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
		assertTrue(minutes >= 4 && minutes <= 5);
		// Only the message count changes, so the refresh is proved by the text count turning 5.
		counts(app, 5, 2, 3, 4, 8, 9);
		alarms.fireAlarm(refresh);
		// Shares the deadline set before the alarm wait, so both waits together are limited to
		// twenty seconds.
		while (!text(R.id.text_count).equals("5") && System.currentTimeMillis() < end) {
			app.settle();
		}
		assertEquals("5", text(R.id.text_count));
		// After the refresh the badge is 5 + 2 + 3 + 4 = 14.
		assertEquals("14", text(R.id.actionbar_email_count));

		// Action bar: back to Home (clearing what is above it), then the screen asked for.
		app.click(R.id.actionbar_email_button);
		// The second-to-last started intent goes back to Home with CLEAR_TOP; the last one opens
		// the mailbox.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, app.started.get(app.started.size() - 2).getFlags());
		assertEquals(MailboxActivity.class.getName(), app.lastStarted());
		app.click(R.id.actionbar_search_button);
		assertEquals(SearchResultsActivity.class.getName(), app.lastStarted());
		app.click(R.id.actionbar_logo);
		assertEquals(HomeActivity.class.getName(), app.lastStarted());
		// The hardware search key also opens search results.
		app.current().onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		app.settle();
		assertEquals(SearchResultsActivity.class.getName(), app.lastStarted());
	}

	@Test
	public void noResultsShowTheNoResultsNote() {
		app = App.start();
		// This member's search matches nobody, so Home shows the no-results note.
		logIn(app, "mia@example.com");
		app.waitForView(R.id.home_noresults_layout);
		assertFalse(app.view(R.id.search_results_layout).isShown());
		assertFalse(app.view(R.id.home_showall_button).isShown());
		assertTrue(app.view(R.id.home_modifysearch_button).isShown());
	}

	@Test
	public void rateUsFollowsTheLoginIntervalAndTheRenotifyPeriod() throws Exception {
		app = App.prepare().launch();
		// Four earlier logins: this one is the fifth, and the configured interval is 5.
		SessionPreferenceService.setNumberLogins(4, app.context);
		logIn(app, "complete@example.com");
		// popup gives the open dialog of that type, or null once it is gone.
		RateUsDialog rate = app.popup(RateUsDialog.class);
		assertNotNull(rate);
		rate.findViewById(R.id.rate_later_Button).performClick();
		assertNull(app.popup(RateUsDialog.class));
		// Pressing later stores when it was pressed, which starts the renotify period.
		assertTrue(SessionPreferenceService.getTimeLaterPressed(app.context) > 0);

		// The relaunch reuses the stored session and falls inside the renotify period, so no
		// prompt shows.
		app.relaunch();
		app.waitFor(HomeActivity.class);
		assertNull(app.popup(RateUsDialog.class));

		// The server asks to renotify at once; the next login stores that and the prompt is back.
		app.server.configuration().put("rateNotificationRenotifyDurationInDays", 0);
		// An empty session token forces the login form on the next launch.
		SessionPreferenceService.setSessionToken("", app.context);
		app.relaunch();
		logIn(app, "complete@example.com");
		// Seven logins are counted: the four preset, the first login, the relaunch that reused the
		// session, and this one.
		assertEquals(7, SessionPreferenceService.getNumberLogins(app.context));
		assertNotNull(app.popup(RateUsDialog.class));
	}

	@Test
	public void theAppProcessClearsTheCacheOnLowMemory() throws Exception {
		app = App.start();
		// The context is the app's own Application subclass, whose onLowMemory is called below.
		assertTrue(app.context instanceof SolnozaApplication);
		// The first start only records the time the cache was last cleared.
		assertTrue(app.context.getSharedPreferences("cachePreferences", 0).getLong("lastCacheTime", 0) > 0);
		// A file placed in the files directory stands for cached content the low-memory handler
		// must remove.
		File cached = new File(app.context.getFilesDir(), "thumb.png");
		assertTrue(cached.createNewFile());
		app.context.onLowMemory();
		// Polls the file system with short sleeps for up to five seconds, rather than settling the
		// main looper.
		long end = System.currentTimeMillis() + 5000;
		while (cached.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(cached.exists());
	}
}
