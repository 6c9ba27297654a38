/*
 * Tests uploading photos from the own profile, the corkboard and the picture viewer, then
 * captioning, promoting, deleting and the photo limit, checking both the screens and the server's
 * JSON. There is no @Before: each test builds its own App, optionally holding activities, and logs
 * in as member 1001 through HomeTest.logIn. upload picks a source in the latest dialog and
 * finishes in the preview screen; callers then wait for the screen and caption to show.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.solnoza.android.ui.onboarding.PicturePreviewActivity;
import com.solnoza.android.ui.profile.CorkboardActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.ui.profile.SettingsActivity;
import com.solnoza.android.ui.profile.ViewPictureActivity;
import com.solnoza.android.ui.profile.editprofile.EditAppearanceActivity;
import com.solnoza.android.ui.profile.editprofile.EditProfileActivity;
import com.solnoza.standin.Member;
import com.solnoza.standin.PhotoRoutes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

	private App app;
	private Member me;

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Same 20-second polling loop as in the onboarding tests, with no message on timeout.
	 */
	private void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			app.settle();
		}
	}

	private static Bitmap picture(int color) {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		return picture;
	}

	/** Picks a source in the photo dialog, then the preview's caption and Upload. */
	private void upload(int source, int color, String caption) throws Exception {
		// Source 0 is the gallery, answered with a picked image. Any other index takes the camera
		// path, which writes the bitmap to the EXTRA_OUTPUT URI and returns no data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		app.settle();
		if (source == 0) {
			assertEquals(Intent.ACTION_PICK, app.started.get(app.started.size() - 1).getAction());
			app.answer(Activity.RESULT_OK, new Intent().setData(app.galleryImage(picture(color))));
		} else {
			app.savePicture((Uri) app.started.get(app.started.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture(color));
			app.answer(Activity.RESULT_OK, null);
		}
		app.waitFor(PicturePreviewActivity.class);
		app.type(R.id.profilepicture_preview_edittext, caption);
		app.click(R.id.profilepicture_preview_upload);
	}

	private void confirm(String button) {
		// Checks the positive button's label before clicking it, so the wrong dialog fails here
		// rather than later.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(button, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle();
	}

	@Test
	public void uploadFromTheOwnProfileThenCaptionMakePrimaryAndDelete() throws Exception {
		// The three held activities are checked only as the last started screen after each link or
		// menu item.
		app = App.prepare().hold(EditProfileActivity.class, EditAppearanceActivity.class, SettingsActivity.class).launch();
		me = app.server.members().byId("1001");
		HomeTest.logIn(app, "complete@example.com");
		app.click(R.id.viewProfile_Button);
		app.waitFor(ProfileActivity.class);
		app.waitForView(R.id.profile_profilelayout);
		// The own profile has its edit links instead of the search and call-to-action bars.
		assertTrue(!app.view(R.id.profile_ctabar).isShown() && app.view(R.id.profile_edit_appearance).isShown());
		app.click(R.id.profile_editprofile);
		assertEquals(EditProfileActivity.class.getName(), app.lastStarted());
		app.click(R.id.profile_edit_appearance);
		assertEquals(EditAppearanceActivity.class.getName(), app.lastStarted());
		app.menu("Settings");
		assertEquals(SettingsActivity.class.getName(), app.lastStarted());

		// Without a photo the picture offers the sources; the upload then shows the corkboard.
		app.click(R.id.profile_picture);
		upload(0, Color.RED, "On the river");
		app.waitFor(CorkboardActivity.class);
		until(() -> app.texts().contains("On the river"));
		app.menu("Upload Photo");
		upload(1, Color.BLUE, "Hiking");
		app.waitFor(CorkboardActivity.class);
		until(() -> app.texts().contains("Hiking"));
		JSONObject stored = app.server.users().privateJson(me);
		assertEquals(2, stored.getInt("photosCount"));
		// After the second upload, the primary photo is still the one at index 1.
		assertEquals(1, stored.getJSONObject("primaryPhoto").getInt("index"));

		// The viewer pages the large images (kept in the cache); the owner edits, promotes, removes.
		ArrayList<View> frames = new ArrayList<View>();
		// Finds the view showing the caption and clicks its parent to open the viewer on that
		// photo.
		app.current().getWindow().getDecorView().findViewsWithText(frames, "Hiking", View.FIND_VIEWS_WITH_TEXT);
		((View) frames.get(0).getParent()).performClick();
		app.waitFor(ViewPictureActivity.class);
		final Gallery gallery = (Gallery) app.view(R.id.viewpicture_gallery);
		assertEquals(2, gallery.getCount());
		assertEquals("Hiking", caption());
		// The large image is cached in the files directory under the primary photo's photoMD5 plus
		// "-large".
		final File large = new File(app.context.getFilesDir(), stored.getJSONObject("primaryPhoto").getString("photoMD5") + "-large");
		until(large::exists);
		app.click(R.id.viewpicture_editcaption);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("At the lake");
		confirm("Save");
		until(() -> caption().equals("At the lake"));
		// "Hiking" was uploaded second, so it lives in slot 2 on the server.
		assertEquals("At the lake", photo(2).getString("caption"));
		app.click(R.id.viewpicture_changeprofilepic);
		confirm("Yes");
		// The server's primary index moves from 1 to 2.
		until(() -> photo(2).optBoolean("primaryPhoto"));
		assertEquals(2, app.server.users().privateJson(me).getJSONObject("primaryPhoto").getInt("index"));
		app.click(R.id.viewpicture_remove);
		confirm("Delete");
		// Deleting slot 2 leaves one photo, so the viewer falls back to "On the river".
		until(() -> gallery.getCount() == 1);
		assertEquals("On the river", caption());
		assertEquals(1, app.server.users().privateJson(me).getInt("photosCount"));
		app.click(R.id.viewpicture_remove);
		confirm("Delete");
		// Removing the last photo returns to an empty corkboard, and the server count reaches 0.
		app.waitFor(CorkboardActivity.class);
		until(() -> ((ViewGroup) app.view(R.id.corkboard_table)).getChildCount() == 0);
		assertEquals(0, app.server.users().privateJson(me).getInt("photosCount"));
	}

	@Test
	public void uploadFromTheViewerAddsThePhotoToTheGallery() throws Exception {
		app = App.prepare().launch();
		me = app.server.members().byId("1001");
		HomeTest.logIn(app, "complete@example.com");
		app.click(R.id.viewProfile_Button);
		app.waitFor(ProfileActivity.class);
		app.waitForView(R.id.profile_profilelayout);
		app.click(R.id.profile_picture);
		upload(0, Color.RED, "On the river");
		app.waitFor(CorkboardActivity.class);
		until(() -> app.texts().contains("On the river"));
		ArrayList<View> frames = new ArrayList<View>();
		app.current().getWindow().getDecorView().findViewsWithText(frames, "On the river", View.FIND_VIEWS_WITH_TEXT);
		((View) frames.get(0).getParent()).performClick();
		app.waitFor(ViewPictureActivity.class);

		// The new photo is added to the shown gallery and selected.
		app.menu("Upload Photo");
		upload(1, Color.BLUE, "Hiking");
		app.waitFor(ViewPictureActivity.class);
		final Gallery gallery = (Gallery) app.view(R.id.viewpicture_gallery);
		// Uploading from the viewer returns to it, with the new photo added and selected.
		until(() -> gallery.getCount() == 2 && caption().equals("Hiking"));
		assertEquals(2, app.server.users().privateJson(me).getInt("photosCount"));
	}

	@Test
	public void tenPhotosAreTheLimit() throws Exception {
		app = App.prepare().launch();
		me = app.server.members().byId("1001");
		for (int slot = 1; slot <= 10; slot++) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The red channel runs from 20 to 200 across slots 1 to 10, so every stored PNG
			// differs. The photos are put straight on the server, bypassing the app.
			picture(Color.rgb(20 * slot, 0, 0)).compress(Bitmap.CompressFormat.PNG, 100, png);
			app.server.group(PhotoRoutes.class).put(me, slot, png.toByteArray());
		}
		HomeTest.logIn(app, "complete@example.com");
		app.click(R.id.user_picture);
		app.waitFor(CorkboardActivity.class);
		// Waits for five children in the corkboard table before the menu is used.
		until(() -> ((ViewGroup) app.view(R.id.corkboard_table)).getChildCount() == 5);
		app.menu("Upload Photo");
		assertEquals("Accounts are only allowed 10 photos. Please remove a photo to upload another.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private String caption() {
		return ((TextView) app.view(R.id.viewpicture_caption_text)).getText().toString();
	}

	/** A photo of Jordan's album on the server, by slot. */
	private JSONObject photo(int slot) {
		// Returns an empty object when no photo has that index, so optBoolean reads false and
		// until keeps waiting. Checked exceptions are wrapped so this can be called inside
		// lambdas.
		try {
			JSONArray photos = app.server.group(PhotoRoutes.class).albumJson(me).getJSONArray("photos");
			for (int i = 0; i < photos.length(); i++) {
				if (photos.getJSONObject(i).getInt("index") == slot) {
					return photos.getJSONObject(i);
				}
			}
			return new JSONObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
