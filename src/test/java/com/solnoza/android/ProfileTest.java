/*
 * Robolectric tests that drive the profile screen the way a member does, then check both the views
 * and the state the test server keeps in app.server. Every test logs in through HomeTest.logIn and
 * opens ProfileActivity, either from a row of Home's search results or with an Intent, and then
 * clicks or swipes. The app field is created by each test and read by every helper, and stop tears
 * it down after each test. Server-side effects finish asynchronously, so they are awaited with
 * until, which polls a condition while settling the app.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.model.user.User;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.SearchResultsActivity;
import com.solnoza.android.ui.comm.ComposeMessageActivity;
import com.solnoza.android.ui.comm.IcebreakerActivity;
import com.solnoza.android.ui.comm.MailboxActivity;
import com.solnoza.android.ui.profile.CorkboardActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.ui.profile.ReportUserActivity;
import com.solnoza.android.ui.profile.ViewPictureActivity;
import com.solnoza.standin.HideReportRoutes;
import com.solnoza.standin.Member;
import com.solnoza.standin.UserJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * Assigned by each test, directly or through openFromHome; the helpers and stop all read it,
	 * so none of them may run before it is set.
	 */
	private App app;

	@After
	public void stop() {
		// Runs after every test, so each test starts from a freshly launched App.
		app.stop();
	}

	/** Logs in as Jordan and opens the profile of Home's search row (Olivia, Emma). */
	private void openFromHome(int row, Class<?>... held) {
		// The classes in held are passed to hold before launch; the first test holds its compose,
		// icebreaker and mailbox screens and then only inspects the Intents that start them.
		app = App.prepare().hold(held).launch();
		HomeTest.logIn(app, "complete@example.com");
		// row is a child index of this layout: 0 is Olivia and 1 is Emma, so each openFromHome(1)
		// starts on Emma's profile.
		ViewGroup rows = (ViewGroup) app.waitForView(R.id.search_results_layout);
		rows.getChildAt(row).findViewById(R.id.searchresult_result_layout).performClick();
		app.waitFor(ProfileActivity.class);
		// Waiting for the profile layout as well as the activity means the tests read fields only
		// once the layout exists.
		app.waitForView(R.id.profile_profilelayout);
	}

	/**
	 * Calls app.settle between checks so pending work can run, and fails through assertTrue once
	 * 20000 ms of wall-clock time pass without the condition holding.
	 */
	private void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			app.settle();
		}
	}

	/** Pages with the previous or next button to the member with this name. */
	private void go(int button, final String name) {
		app.click(button);
		// The new member's data arrives after the click, so the name field is polled until it
		// matches.
		until(() -> text(R.id.profile_name).equals(name));
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	private JSONObject emmaSeenByJordan() {
		// Public JSON of member 1003 (Emma) as seen by 1001 (Jordan), the logged-in account; its
		// interactions object holds the savedStatus the tests wait on.
		return app.server.users().publicJson(app.server.members().byId("1003"), app.server.members().byId("1001"));
	}

	/** A count of a member's aggregateStatistics on the server. */
	private int count(String id, String name) {
		// Reads privateJson(member).aggregateStatistics.<name>.count; optInt gives 0 when count
		// itself is absent.
		return app.server.users().privateJson(app.server.members().byId(id)).optJSONObject("aggregateStatistics")
				.optJSONObject(name).optInt("count");
	}

	@Test
	public void anotherMembersProfileShowsTheServersDataAndItsActions() throws Exception {
		openFromHome(1, ComposeMessageActivity.class, IcebreakerActivity.class, MailboxActivity.class);
		Member emma = app.server.members().byId("1003");
		assertEquals(Arrays.asList("Emma", String.valueOf(emma.age()), "New York", "Museum hopper and brunch fan", "2"),
				Arrays.asList(text(R.id.profile_name), text(R.id.profile_age), text(R.id.profile_city),
						text(R.id.profile_headline), text(R.id.profile_photocount)));
		List<String> texts = app.texts();
		assertTrue(texts.containsAll(Arrays.asList("What are you looking for in a partner?",
				"Kindness, curiosity and a good sense of humor.", "About her match", "Master's degree", "New York, NY")));
		// Opening the profile counts as one view on the server, so Emma's viewedBy count is 1.
		assertEquals(1, count("1003", "viewedBy"));

		// The primary photo is downloaded from the server and kept in the cache.
		final File cached = new File(app.context.getFilesDir(), emmaSeenByJordan().getJSONObject("primaryPhoto").getString("photoMD5") + "-thumb");
		// Both the file and a BitmapDrawable in the ImageView are required, so the pixel check
		// below reads the decoded photo rather than the placeholder.
		until(() -> cached.exists() && ((ImageView) app.view(R.id.profile_picture)).getDrawable() instanceof BitmapDrawable);
		// A single pixel at (12, 12) is compared with a fixed ARGB value to show that the photo's
		// own pixels were decoded.
		assertEquals(0xFFC2185B, ((BitmapDrawable) ((ImageView) app.view(R.id.profile_picture)).getDrawable()).getBitmap().getPixel(12, 12));

		app.click(R.id.profile_aboutme_like);
		until(() -> app.view(R.id.profile_aboutme_like).isSelected());
		// The selected state is awaited first, so the server count is read only after the like has
		// been handled.
		assertEquals(1, count("1003", "unreadLikes"));
		// Olivia has no photo: she can be nudged for one, which her profile then shows.
		go(R.id.profile_previous_button, "Olivia");
		// Olivia is the first row, so previous is disabled there while next stays enabled.
		assertFalse(app.view(R.id.profile_previous_button).isEnabled());
		assertTrue(app.view(R.id.profile_next_button).isEnabled());
		// Like state belongs to each member, so Emma's like does not show on Olivia.
		assertFalse(app.view(R.id.profile_aboutme_like).isSelected());
		app.click(R.id.nudge_text_picture);
		// The nudge is counted on member 1004, the profile being shown.
		until(() -> count("1004", "unreadNudges") == 1);
		go(R.id.profile_next_button, "Emma");
		// Paging back to Emma shows her like again, so the state is restored for each member
		// rather than lost on paging.
		assertTrue(app.view(R.id.profile_aboutme_like).isSelected());
		go(R.id.profile_previous_button, "Olivia");
		// getCreatedFromResId tells which drawable resource the nudge image was built from; after
		// the nudge it is nudged_for_photo.
		assertEquals(R.drawable.nudged_for_photo, shadowOf(((ImageView) app.view(R.id.nudge_text_picture)).getDrawable()).getCreatedFromResId());
		go(R.id.profile_next_button, "Emma");

		app.click(R.id.profile_sendemail_button);
		// Each action starts its screen with an Intent naming Emma: compose gets a serialized
		// User, the icebreaker screen an id string, and the mailbox her first name.
		assertEquals(ComposeMessageActivity.class.getName(), app.lastStarted());
		assertEquals("1003", ((User) app.last().getSerializableExtra(Settings.COMPOSE_RECIPIENT)).getUserId());
		app.click(R.id.profile_sendicebreaker_button);
		assertEquals(IcebreakerActivity.class.getName(), app.lastStarted());
		assertEquals("1003", app.last().getStringExtra(Settings.USER_ID));
		app.click(R.id.convsersation_past_button);
		assertEquals(MailboxActivity.class.getName(), app.lastStarted());
		assertEquals("Emma", app.last().getStringExtra(Settings.USER_NAME));

		// The picture opens Emma's photos, listed from her public album.
		app.click(R.id.profile_picture);
		app.waitFor(CorkboardActivity.class);
		until(() -> app.texts().containsAll(Arrays.asList("At the museum", "Sunday brunch")));
		ArrayList<View> frames = new ArrayList<View>();
		// findViewsWithText collects the views whose text contains the caption; the click then
		// goes to that view's parent.
		app.current().getWindow().getDecorView().findViewsWithText(frames, "Sunday brunch", View.FIND_VIEWS_WITH_TEXT);
		((View) frames.get(0).getParent()).performClick();
		app.waitFor(ViewPictureActivity.class);
		assertEquals("Sunday brunch", text(R.id.viewpicture_caption_text));
		app.click(R.id.viewpicture_saveprofile);
		// Saving from the picture viewer sets the same savedStatus that the profile's save button
		// does.
		until(() -> "SAVED".equals(emmaSeenByJordan().optJSONObject("interactions").optString("savedStatus")));
	}

	@Test
	public void aSecondIcebreakerWaitsForTheEligibleDate() throws Exception {
		openFromHome(1);
		app.click(R.id.profile_sendicebreaker_button);
		app.waitFor(IcebreakerActivity.class);
		((RadioGroup) app.view(R.id.icebreaker_radiogroup)).getChildAt(3).performClick();
		app.click(R.id.icebreaker_send_button);
		app.waitFor(ProfileActivity.class);
		app.waitForView(R.id.profile_profilelayout);
		// Back on her profile, the server's eligible date for the next one is still ahead.
		app.click(R.id.profile_sendicebreaker_button);
		// The second attempt shows an alert dialog instead of opening IcebreakerActivity.
		assertEquals("You are not eligible to send another Icebreaker to Emma at this time.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Once the eligible date the server gave has passed, the icebreaker screen opens again.
		app.server.users().addDecorator((view, member, viewer, json) -> {
			if (view == UserJson.View.PUBLIC && json.getJSONObject("interactions").has("icebreakers")) {
				json.getJSONObject("interactions").getJSONArray("icebreakers").getJSONObject(0).put("eligibleDate", "2000-01-01T00:00:00,000Z");
			}
		});
		go(R.id.profile_previous_button, "Olivia");
		go(R.id.profile_next_button, "Emma");
		app.click(R.id.profile_sendicebreaker_button);
		app.waitFor(IcebreakerActivity.class);
	}

	@Test
	public void saveAndUnsaveGoToTheServer() throws Exception {
		openFromHome(1);
		app.click(R.id.profile_save_button);
		until(() -> "SAVED".equals(emmaSeenByJordan().optJSONObject("interactions").optString("savedStatus")));
		// The toast uses a custom layout, so its text is read from customToastText.
		assertEquals("Emma's profile saved", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.customToastText)).getText().toString());
		app.click(R.id.profile_aboutme_like);
		until(() -> app.view(R.id.profile_aboutme_like).isSelected());
		// Back from another screen, the profile shows the saved and liked state the server holds.
		app.click(R.id.profile_sendemail_button);
		// Returning with onBackPressed resumes ProfileActivity, which must show both the saved and
		// the liked state.
		app.waitFor(ComposeMessageActivity.class).onBackPressed();
		app.waitFor(ProfileActivity.class);
		app.waitForView(R.id.profile_profilelayout);
		assertTrue(app.view(R.id.profile_save_button).isSelected() && app.view(R.id.profile_aboutme_like).isSelected());
		// Shown again, the profile takes its saved state from the server.
		go(R.id.profile_previous_button, "Olivia");
		assertFalse(app.view(R.id.profile_save_button).isSelected());
		go(R.id.profile_next_button, "Emma");
		assertTrue(app.view(R.id.profile_save_button).isSelected());
		// A second click on a saved profile unsaves it, and savedStatus becomes NOT_SAVED.
		app.click(R.id.profile_save_button);
		until(() -> "NOT_SAVED".equals(emmaSeenByJordan().optJSONObject("interactions").optString("savedStatus")));
		assertFalse(app.view(R.id.profile_save_button).isSelected());
	}

	@Test
	public void nextOnTheLastLoadedResultLoadsTheNextPage() throws Exception {
		app = App.prepare().launch();
		// Seven more women who match Jordan's primary search: Home's page of eight ends with Olivia.
		app.addMatches(7);
		HomeTest.logIn(app, "complete@example.com");
		ViewGroup rows = (ViewGroup) app.waitForView(R.id.search_results_layout);
		// Eight rows confirm the page size; row 7, the last loaded, is Olivia.
		assertEquals(8, rows.getChildCount());
		rows.getChildAt(7).findViewById(R.id.searchresult_result_layout).performClick();
		app.waitFor(ProfileActivity.class);
		until(() -> text(R.id.profile_name).equals("Olivia"));
		// Next from the last loaded row must fetch the following page, which starts with Emma; she
		// is the final match, so next is then disabled.
		go(R.id.profile_next_button, "Emma");
		assertFalse(app.view(R.id.profile_next_button).isEnabled());
		// A left-to-right swipe goes back, a right-to-left one forward (the gestures in R.raw.gestures).
		swipe(40, 280);
		until(() -> text(R.id.profile_name).equals("Olivia"));
		swipe(280, 40);
		until(() -> text(R.id.profile_name).equals("Emma"));
		// Past the last result there is nothing more to load, so the profile stays.
		swipe(280, 40);
		assertTrue(app.view(R.id.profile_profilelayout).isShown());
	}

	/** Drags a finger across the profile from x = from to x = to. */
	private void swipe(float from, float to) {
		// The events go to the profile_gestures overlay, not to the profile views beneath it.
		View overlay = app.view(R.id.profile_gestures);
		long start = SystemClock.uptimeMillis();
		// Eleven events 20 ms apart: DOWN at i = 0, UP at i = 10 and MOVE in between, with x
		// stepping linearly at a fixed y of 150; swipe(40, 280) sends x = 40, 64, 88 … 280 over
		// 200 ms.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, action, from + (to - from) * i / 10, 150, 0));
		}
		// Settling lets the navigation caused by the gesture start before the caller polls.
		app.settle();
	}

	@Test
	public void reportShowsTheMemberAndSendsTheTypedFields() throws Exception {
		openFromHome(1);
		app.menu("Report");
		ReportUserActivity report = app.waitFor(ReportUserActivity.class);
		// The report screen repeats the member's name, age and city, and uses her name again in
		// the reason label.
		assertEquals(Arrays.asList("Emma", String.valueOf(app.server.members().byId("1003").age()), "New York", "Emma"),
				Arrays.asList(text(R.id.profile_name), text(R.id.profile_age), text(R.id.profile_city), text(R.id.profile_name_reason)));
		// Her primary photo replaces the placeholder.
		until(() -> ((ImageView) app.view(R.id.profile_picture)).getDrawable() instanceof BitmapDrawable);
		assertEquals(0xFFC2185B, ((BitmapDrawable) ((ImageView) app.view(R.id.profile_picture)).getDrawable()).getBitmap().getPixel(12, 12));

		app.type(R.id.report_user_reason, "Fake profile");
		app.type(R.id.report_user_details, "Asked me for money");
		app.type(R.id.phone_area_code, "212");
		app.type(R.id.phone_prefix, "555");
		app.type(R.id.phone_line_number, "0142");
		app.click(R.id.report_user_submit);
		// After submit finishes the screen, the server must hold exactly one report, listed both
		// under the reported member and under the reporter, with the phone parts nested under
		// phoneNumber.
		until(report::isFinishing);
		Member jordan = app.server.members().byId("1001");
		List<HideReportRoutes.Report> reports = app.server.group(HideReportRoutes.class).reports(app.server.members().byId("1003"));
		assertEquals(1, reports.size());
		assertEquals(reports, app.server.group(HideReportRoutes.class).reports(jordan));
		assertEquals(new JSONObject().put("reason", "Fake profile").put("details", "Asked me for money")
				.put("phoneNumber", new JSONObject().put("areaCode", "212").put("prefix", "555").put("lineNumber", "0142")).toString(),
				reports.get(0).body().toString());
	}

	@Test
	public void aHiddenMemberLeavesTheSearchAndCannotWrite() throws Exception {
		openFromHome(1);
		app.menu("Hide Profile");
		// The negative button of the confirmation is the one clicked before the hide is awaited on
		// the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		final Member jordan = app.server.members().byId("1001");
		final Member emma = app.server.members().byId("1003");
		until(() -> app.server.group(HideReportRoutes.class).hides(jordan, emma));

		// The next search lists Olivia alone.
		app.menu("Home");
		app.waitFor(HomeActivity.class);
		app.click(R.id.home_showall_button);
		app.waitFor(SearchResultsActivity.class);
		// The adapter fills asynchronously, so a non-zero count is awaited before the exact count
		// is checked.
		until(() -> ((ListView) app.view(R.id.search_results_listview)).getAdapter().getCount() > 0);
		ListAdapter results = ((ListView) app.view(R.id.search_results_listview)).getAdapter();
		assertEquals(1, results.getCount());
		assertEquals("Olivia", ((BasicUser) results.getItem(0)).getFirstName());
		// Emma's like no longer reaches Jordan.
		AssertionError refused = assertThrows(AssertionError.class, () -> app.as("emma@example.com", "POST",
				"/public-v1/users/{me}/mailbox/postbox", new JSONObject().put("to", "1001").put("type", "like").put("bodyKey", "like/aboutMe")));
		assertTrue(refused.getMessage().endsWith("<403>"));
		assertEquals(0, count("1001", "unreadLikes"));
	}

	@Test
	public void anUnknownMemberShowsNoProfile() {
		app = App.start();
		HomeTest.logIn(app, "complete@example.com");
		// Id 999 matches no member, so the screen shows no_profile_layout, and its button finishes
		// the activity.
		app.current().startActivity(new Intent(app.current(), ProfileActivity.class).putExtra(Settings.USER_ID, "999"));
		ProfileActivity profile = app.waitFor(ProfileActivity.class);
		app.waitForView(R.id.no_profile_layout);
		assertFalse(app.view(R.id.profile_profilelayout).isShown());
		app.click(R.id.no_profile_button);
		assertTrue(profile.isFinishing());
	}
}
