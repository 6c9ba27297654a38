/*
 * Robolectric tests for the list screen shared by saved profiles, the members who saved me and the
 * members who viewed me. openList opens it from a tile, and names reads each laid-out row's name,
 * with NEW appended when the new stamp shows. Views and saves by other members are made through
 * app.as before the login, so the counts on Home and the list contents reflect them. Each test
 * holds ProfileActivity or SelectPlanActivity and checks the Intent that starts it.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnoza.android.ui.DashboardActivity;
import com.solnoza.android.ui.SavedViewedProfilesActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.ui.subscription.SelectPlanActivity;
import com.solnoza.standin.Member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedListsTest {

	private App app;

	@After
	public void stop() {
		app.stop();
	}

	private ListView openList(int tile) {
		app.click(tile);
		app.waitFor(SavedViewedProfilesActivity.class);
		return (ListView) app.waitForView(R.id.savedprofiles_listview);
	}

	/**
	 * Only rows currently laid out are read, since getChildCount counts child views, not adapter
	 * items.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			names.add(((TextView) row.findViewById(R.id.savedprofile_name)).getText().toString()
					+ (row.findViewById(R.id.profile_new_stamp).isShown() ? " NEW" : ""));
		}
		return names;
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	@Test
	public void mySavedProfilesShowMembersSavedFromHomeAndUnsaveOne() throws Exception {
		app = App.prepare().hold(ProfileActivity.class).launch();
		HomeTest.logIn(app, "complete@example.com");
		ViewGroup rows = (ViewGroup) app.waitForView(R.id.search_results_layout);
		// Rows are saved from index 1 down to 0, Emma then Olivia, so the list's Olivia-first
		// order puts the newest save first.
		for (int i = 1; i >= 0; i--) {
			rows.getChildAt(i).findViewById(R.id.searchresult_arrow).performClick();
			rows.getChildAt(i).findViewById(R.id.searchresult_shortcuts_saveprofile).performClick();
			app.settle();
		}

		app.click(R.id.actionbar_home_button);
		app.waitFor(DashboardActivity.class);
		ListView list = openList(R.id.dashboard_savedprofiles);
		assertEquals("Saved Profiles", text(R.id.saved_viewed_header));
		assertEquals(Arrays.asList("Olivia", "Emma"), names(list));
		assertEquals("Unsave Profile", ((TextView) list.getChildAt(0).findViewById(R.id.searchresult_saveButton_TextView)).getText().toString());

		app.menu("Edit Mode");
		assertTrue(app.view(R.id.savedprofiles_bottombar).isShown());
		// In edit mode, checking the first row and unsaving removes Olivia, hides the bottom bar
		// and sets her savedStatus to NOT_SAVED on the server.
		list.getChildAt(0).findViewById(R.id.savedprofile_checkbox).performClick();
		app.click(R.id.savedprofiles_unsave_button);
		assertEquals(Arrays.asList("Emma"), names(list));
		assertFalse(app.view(R.id.savedprofiles_bottombar).isShown());
		Member jordan = app.server.members().byId("1001");
		assertEquals("NOT_SAVED", app.server.users().publicJson(app.server.members().byId("1004"), jordan)
				.getJSONObject("interactions").getString("savedStatus"));

		// The row left opens its own profile.
		list.getChildAt(0).findViewById(R.id.savedprofile_result_layout).performClick();
		app.settle();
		assertEquals(ProfileActivity.class.getName(), app.lastStarted());
		assertEquals("1003", app.last().getStringExtra(Settings.USER_ID));
		// SEARCH_RESULT_IDS carries only the ids left in the list, so paging on the profile covers
		// Emma alone.
		assertEquals(Arrays.asList("1003"), app.last().getStringArrayListExtra(Settings.SEARCH_RESULT_IDS));
	}

	@Test
	public void savedMeAndViewedMeListTheOtherMembersNewestFirstAndClearTheNewCounts() throws Exception {
		app = App.prepare().hold(ProfileActivity.class).launch();
		// Liam views and saves Emma and Noah views her, so she has one save and two views when she
		// logs in.
		app.as("liam@example.com", "GET", "/public-v1/users/1003/public", null);
		app.as("liam@example.com", "PUT", "/public-v1/users/me/saved-users/1003", null);
		app.as("noah@example.com", "GET", "/public-v1/users/1003/public", null);
		HomeTest.logIn(app, "emma@example.com");
		assertEquals("1", text(R.id.saves_count));
		assertEquals("2", text(R.id.views_count));

		ListView list = openList(R.id.home_saves_paper);
		assertEquals("Saved You", text(R.id.saved_viewed_header));
		assertEquals(Arrays.asList("Liam NEW"), names(list));
		app.current().finish();
		app.settle();
		list = openList(R.id.home_viewed_paper);
		assertEquals("Viewed You", text(R.id.saved_viewed_header));
		// Noah viewed last, so he is listed first.
		assertEquals(Arrays.asList("Noah NEW", "Liam NEW"), names(list));

		// Opening each list resets its count on the server to 0.
		JSONObject counts = app.server.users().privateJson(app.server.members().byId("1003")).getJSONObject("aggregateStatistics");
		assertEquals(0, counts.getJSONObject("savedBy").getInt("count"));
		assertEquals(0, counts.getJSONObject("viewedBy").getInt("count"));
	}

	@Test
	public void whoViewedMeOpensThePlansForANonSubscriber() {
		app = App.prepare().hold(SelectPlanActivity.class).launch();
		HomeTest.logIn(app, "complete@example.com");
		app.click(R.id.home_viewed_paper);
		app.waitFor(SavedViewedProfilesActivity.class);
		// A non-subscriber is sent to SelectPlanActivity with the plans URL for member 1001.
		app.untilIdle();
		assertEquals(SelectPlanActivity.class.getName(), app.lastStarted());
		assertEquals(app.server.getUrl() + "/public-v1/users/1001/subscription/select-plans",
				app.last().getStringExtra(Settings.SUBSCRIPTION_SP_URL));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		app = App.prepare().hold(ProfileActivity.class).launch();
		// Nine viewers give nine rows, while the first page holds eight.
		String[] viewers = { "complete", "incomplete", "olivia", "sophia", "mia", "liam", "noah", "ethan", "ava" };
		for (String viewer : viewers) {
			app.as(viewer + "@example.com", "GET", "/public-v1/users/1003/public", null);
		}
		HomeTest.logIn(app, "emma@example.com");
		ListView list = openList(R.id.home_viewed_paper);
		assertEquals(8, list.getCount());

		// Selecting row 7, the last loaded, fetches the next page, which adds one row.
		list.setSelection(7);
		app.settle();
		assertEquals(9, list.getCount());
		list.setSelection(8);
		app.settle();
		View first = list.getChildAt(list.getChildCount() - 1);
		assertEquals("Jordan", ((TextView) first.findViewById(R.id.savedprofile_name)).getText().toString());
		first.findViewById(R.id.savedprofile_result_layout).performClick();
		app.settle();
		assertEquals("1001", app.last().getStringExtra(Settings.USER_ID));
		// The profile opens at index 8, the ninth and earliest viewer, Jordan.
		assertEquals(8, app.last().getIntExtra(Settings.CURRENT_USER_INDEX, -1));
	}
}
