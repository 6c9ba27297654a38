/*
 * Drives the photo import step of profile onboarding under Robolectric. prepare logs in as a
 * member with unfinished onboarding, walks onboarding to the picture step and opens the albums
 * screen, so every test starts there. Tests then pick, caption, remove and upload pictures, and
 * check the outcome against the member's JSON on the in-process server. The graph base URL reaches
 * the app through the facebook.graph.url system property: prepare sets it, one test swaps it for a
 * dead port and back, and stop clears it. The helpers find the album list and picture grid, and
 * poll through until, which settles the app for up to twenty seconds.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.OnboardingActivity;
import com.solnoza.android.ui.facebook.FacebookAlbumsActivity;
import com.solnoza.android.ui.facebook.FacebookPictureGridActivity;
import com.solnoza.android.ui.facebook.FacebookUploadActivity;
import com.solnoza.android.widgets.views.onboarding.HeadlineOnboardingView;
import com.solnoza.android.widgets.views.onboarding.ProfilePictureOnboardingView;
import com.solnoza.standin.GraphRoutes;
import com.solnoza.standin.Member;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {

	/**
	 * Rebuilt by prepare for each test and stopped by stop, so no screen or server state carries
	 * over between tests.
	 */
	private App app;
	/**
	 * The member that logs in; the upload tests read its private JSON on the server afterwards.
	 */
	private Member member;

	@Before
	public void prepare() throws Exception {
		app = App.prepare().hold(HomeActivity.class);
		// Sends the app's graph requests to the in-process server, so albums and pictures come
		// from its fixtures.
		System.setProperty("facebook.graph.url", app.server.getUrl() + GraphRoutes.GRAPH);
		member = app.server.members().byEmail("incomplete@example.com");
		// Copies member 1001's profile answers without its identity, gender choices, onboarding
		// status and headline, so merge leaves those fields of the incomplete member as they were.
		JSONObject answered = app.server.members().byId("1001").profile();
		for (String key : new String[] { "id", "email", "gender", "desiredGender", "onboardingStatus", "headline" }) {
			answered.remove(key);
		}
		member.merge(answered);
		// Onboarding starts at the headline: a picture step built in OnboardingActivity.onCreate has
		// its thumbnails receiver registered twice, which Robolectric delivers twice (Android 8+ once).
		app.launch();
		app.waitFor(LoginActivity.class);
		app.type(R.id.email_EditText, "incomplete@example.com");
		app.type(R.id.password_EditText, "password1");
		app.click(R.id.login_Button);
		final OnboardingActivity onboarding = app.waitFor(OnboardingActivity.class);
		// The onboarding view changes asynchronously, so the test polls instead of asserting at
		// once.
		until("onboarding reaches the headline", () -> onboarding.getCurrentView() instanceof HeadlineOnboardingView);
		app.type(R.id.headline_headline, "Curious cook");
		app.click(R.id.onboarding_continue_button);
		until("onboarding reaches the picture step", () -> onboarding.getCurrentView() instanceof ProfilePictureOnboardingView);
		app.click(R.id.profilepicture_facebook_upload_icon);
		app.waitFor(FacebookAlbumsActivity.class);
	}

	@After
	public void stop() {
		app.stop();
		// Runs after app.stop so the property stays set for as long as the app can still issue
		// requests.
		System.clearProperty("facebook.graph.url");
	}

	@Test
	public void aFacebookPhotoIsUploadedIntoTheAlbumWithItsCaption() throws Exception {
		// The fixture's first album reports a total of three pictures, and the second album is
		// listed with a count of two.
		assertEquals("(3)", text(R.id.album_total_count));
		assertTrue(app.texts().contains("Summer at the lake"));
		assertTrue(app.texts().contains("(2)"));
		// Picks the first picture of the first album, which takes the test straight to the upload
		// screen with one photo selected.
		pick(0, 0);
		assertEquals("1", text(R.id.facebook_upload_amount));
		assertEquals("photo selected", text(R.id.facebook_selected_label));
		app.type(R.id.facebook_picture_caption, "At the lake");
		app.click(R.id.facebook_upload_button);
		app.waitFor(OnboardingActivity.class);
		// The header text only changes once the upload has finished and onboarding is shown again,
		// so it is polled.
		until("the picture step shows the photo", () -> "1 photo uploaded. Add more?".equals(text(R.id.profilepicture_header)));

		JSONObject me = app.server.users().privateJson(member);
		assertEquals(1, me.getInt("photosCount"));
		assertEquals("At the lake", me.getJSONObject("primaryPhoto").getString("caption"));
		// Picture 30011's grid thumbnail remains in the files directory, while its full-size
		// upload file no longer exists once the upload is done.
		assertTrue(new File(app.context.getFilesDir(), "facebookGridThumb-30011").exists());
		assertFalse(new File(app.context.getFilesDir(), "facebookUploadFull-30011").exists());
	}

	@Test
	public void aTooSmallPhotoIsRefusedAndARemovedOneIsNotUploaded() throws Exception {
		open(0);
		// The second cell is below the size limit, so the click shows a dialog and leaves the
		// selection empty.
		grid().performItemClick(grid().getChildAt(1), 1, 0);
		app.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("This photo is too small, please select another", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertTrue(FacebookAlbumsActivity.getSelected().isEmpty());

		dialog.dismiss();
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		app.waitFor(FacebookUploadActivity.class);
		app.type(R.id.facebook_picture_caption, "Lake");
		// Add more goes back to the grid with the first picture still selected; back from there
		// returns to the album list.
		app.click(R.id.facebook_addmore_Button);
		app.waitFor(FacebookPictureGridActivity.class);
		app.current().onBackPressed();
		app.waitFor(FacebookAlbumsActivity.class);
		// A pick from the second album makes two selected photos, and the caption field still
		// shows the first photo's caption.
		pick(1, 0);
		assertEquals("2", text(R.id.facebook_upload_amount));
		assertEquals("photos selected", text(R.id.facebook_selected_label));
		assertEquals("Lake", text(R.id.facebook_picture_caption));
		// Removing the shown photo brings the count back to one; the caption typed next belongs to
		// the photo that remains, which the server then reports as primary.
		app.click(R.id.facebook_remove_icon);
		assertEquals("1", text(R.id.facebook_upload_amount));
		app.type(R.id.facebook_picture_caption, "Portrait");
		app.click(R.id.facebook_upload_button);
		app.waitFor(OnboardingActivity.class);
		until("the picture step shows the photo", () -> "1 photo uploaded. Add more?".equals(text(R.id.profilepicture_header)));
		JSONObject me = app.server.users().privateJson(member);
		assertEquals(1, me.getInt("photosCount"));
		assertEquals("Portrait", me.getJSONObject("primaryPhoto").getString("caption"));
	}

	@Test
	public void anAlbumWhosePhotosCannotBeFetchedOffersARetry() throws Exception {
		String graph = System.getProperty("facebook.graph.url");
		int closed;
		// Binds a loopback socket on a free port and closes it at once, leaving a port that
		// refuses connections, so the picture fetch fails.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + closed);
		AbsListView albums = albums();
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		app.waitFor(FacebookPictureGridActivity.class);
		app.waitForView(R.id.no_connection_layout);
		// After the failure the no-connection layout replaces the spinner.
		assertFalse(app.view(R.id.facebook_grid_progressbar).isShown());

		// The real URL must be back before the retry, or the retry fails the same way.
		System.setProperty("facebook.graph.url", graph);
		app.click(R.id.no_connection_button);
		until("the pictures are shown", () -> grid().getChildCount() == 2);
		assertFalse(app.view(R.id.no_connection_layout).isShown());
	}

	/** Opens the album at the row and picks the picture in the cell, reaching the upload screen. */
	private void pick(int album, int picture) {
		open(album);
		grid().performItemClick(grid().getChildAt(picture), picture, 0);
		app.waitFor(FacebookUploadActivity.class);
	}

	/**
	 * The grid fills asynchronously, so open waits for at least one cell before any click is made
	 * on it.
	 */
	private void open(int album) {
		AbsListView albums = albums();
		albums.performItemClick(albums.getChildAt(album), album, 0);
		app.waitFor(FacebookPictureGridActivity.class);
		until("the pictures are shown", () -> grid().getChildCount() > 0);
	}

	private AbsListView albums() {
		// Waits for exactly two rows, the number of albums in the fixture.
		final AbsListView albums = (AbsListView) app.waitForView(R.id.albums_listview);
		until("the albums are listed", () -> albums.getChildCount() == 2);
		return albums;
	}

	private AbsListView grid() {
		return (AbsListView) app.view(R.id.facebook_picturegrid);
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	/**
	 * Checks the condition before the deadline, so a condition that already holds returns without
	 * settling; otherwise it fails with the given message once twenty seconds have passed.
	 */
	private void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			app.settle();
		}
	}
}
