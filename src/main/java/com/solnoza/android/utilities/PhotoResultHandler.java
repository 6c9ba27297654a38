package com.solnoza.android.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solnoza.android.Settings;
import com.solnoza.android.model.image.AlbumMetaData;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.service.user.image.AlbumMetaDataResponse;
import com.solnoza.android.service.user.image.ImageService;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.onboarding.PicturePreviewActivity;
import com.solnoza.android.ui.profile.CorkboardActivity;
import com.solnoza.android.ui.profile.ViewPictureActivity;

import java.util.HashMap;

import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static class that assists with camera and gallery functionality.
 */
public class PhotoResultHandler {

    /** Logger for the handler. */
    private static final Logger log = LoggerFactory.getLogger(PhotoResultHandler.class);

    /** Path to the most recently taken photo. */
    private static String photoPath = null;

    /** Integer used to indicate a photo upload request to startActivityForResult. */
    public static final int PHOTO_UPLOAD_REQUEST = 4;

    /**
     * Generic method for handling photo results.
     * 
     * @param caller
     *            the content
     * @param requestCode
     *            the request for the result
     * @param resultCode
     *            the result code
     * @param data
     *            any data included
     */
    public static void handleActivityResult(final Activity caller, int requestCode,
            int resultCode, Intent data) {
        // Determine how to handle the results.
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is handled. Request code 2 is a gallery pick, 3 a camera shot at the
            // stored photoPath, and PHOTO_UPLOAD_REQUEST the preview's result. A cancelled camera
            // result leaves photoPath set.
            if (requestCode == 2) {
                // The photo was picked from the gallery.

                // Get the selected image.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Asks the media store for the picked image's file path in its DATA column.
                Cursor cursor = caller.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                try {
                    // An empty cursor starts no preview.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        // The preview is started for result with PHOTO_UPLOAD_REQUEST, so its
                        // answer comes back into this method as the upload branch.
                        startPreviewActivity(caller, picturePath);
                    }
                } finally {
                    // The cursor is closed even if starting the preview throws.
                    cursor.close();
                }
            } else if (requestCode == 3) {
                // The new photo is under the stored photo path.
                if (getPhotoPath() != null) {
                    // Start the preview activity for the new picture.
                    startPreviewActivity(caller, getPhotoPath());

                    // Reset the photo path.
                    setPhotoPath(null);
                }
            } else if (requestCode == PHOTO_UPLOAD_REQUEST) {
                // Get the picture url and caption.
                final String pictureUrl = data.getStringExtra(Settings.PICTURE_URL);
                // Both extras come back from PicturePreviewActivity. A null URL makes uploadPhoto
                // return null, which is reported as a failed upload.
                final String caption = data.getStringExtra(Settings.PICTURE_CAPTION);

                // Create a new progress dialog for photo upload display.
                final ProgressDialog dialog = ProgressDialog.show(caller, "",
                        "Uploading photo...");

                // Spawn thread to upload the photo.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Upload the photo and cleanup the dialog.
                        PhotoData photoData = null;
                        try {
                            // The dialog is dismissed in the finally block, so an exception during
                            // upload still clears it.
                            photoData = uploadPhoto(pictureUrl, caption, caller);
                        } finally {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        // If the photo data wasn't captured, display failure message.
                        if (photoData == null) {
                            NotificationUtility.showCustomToast("Photo upload failed", caller);
                        } else {
                            NotificationUtility.showCustomToast("Photo upload successful", caller);

                            // Tracking photo upload success with Flurry.
                            FlurryTracker.track("myprofile", "photouploaded");

                            // If there's a caption track it separately.
                            if (!Text.isNullOrWhiteSpace(caption)) {
                                FlurryTracker.track("myprofile", "captionadded");
                            }

                            // If we're currently on the corkboard view then refresh the view.
                            // Otherwise reset the gallery to the new photo.
                            if (caller instanceof CorkboardActivity) {
                                // Refresh the corkboard.
                                CorkboardActivity corkboardActivity = (CorkboardActivity) caller;
                                // The corkboard reloads its own data. The picture viewer instead
                                // gets the new photo appended directly.
                                corkboardActivity.refresh();
                            } else if (caller instanceof ViewPictureActivity) {
                                ViewPictureActivity viewPictureActivity = (ViewPictureActivity) caller;
                                viewPictureActivity.addPhotoDataToGallery(photoData);
                            } else {
                                // If we're not viewing the profile already, then 
                                // skip back to it.
                                caller.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Back to corkboard activity.
                                        Intent intent = new Intent(caller, CorkboardActivity.class);
                                        // The session user loaded here was persisted by
                                        // uploadPhoto after a successful upload.
                                        intent.putExtra(Settings.USER, UserStore.instance().loadSessionUser(caller));
                                        caller.startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Start the preview activty.
     * 
     * @param activity
     *            the activity to launch the preview activity from
     * @param newPhotoPath
     *            the new path that was just taken
     */
    private static void startPreviewActivity(final Activity activity, final String newPhotoPath) {
        final Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.putExtra(Settings.PICTURE_URL, newPhotoPath);
        // The request code ties the preview's result back to handleActivityResult.
        activity.startActivityForResult(intent, PHOTO_UPLOAD_REQUEST);
    }

    /**
     * Upload the photo and update photo data local to the client.
     * 
     * @param pictureLocation
     *            the picture url to be uploaded
     * @param caption
     *            the caption for the photo
     * @return PhotoData the meta data of the newly upload photo
     */
    public static PhotoData uploadPhoto(String pictureLocation, String caption, Context context) {
        // Make sure we have a photo.
        if (pictureLocation != null) {

            // Determine what album slot to use.
            int slot = 0;
            // The user's album is fetched first to find a free slot. Any failure here returns null
            // without uploading.
            AlbumMetaDataResponse response = ImageService.instance().getAlbumMetaData(
                    SessionPreferenceService.getSessionUserId(context), true, null, context);
            if (response != null) {
                AlbumMetaData albumData = response.getAlbumMetaData();
                if (albumData != null) {
                    HashMap<Integer, PhotoData> photoDataMap = albumData.getPhotos();

                    // Get the next available slot.
                    PhotoData photoData = null;
                    // Slots start at 1, and the first empty one is taken. For example, photos in
                    // 1, 2 and 4 give slot 3, and an empty album gives slot 1.
                    do {
                        slot++;
                        photoData = photoDataMap.get(slot);
                    } while (photoData != null);

                    // Upload the image to the service.
                    final AlbumMetaDataResponse albumResponse = ImageService.instance()
                            .uploadPhotoFromDevice(pictureLocation, slot, context);

                    // Only update the photo meta data if the upload succeeded.
                    if (albumResponse != null && !albumResponse.hasErrors()) {
                        // Set the photo meta data
                        AlbumMetaDataResponse captionResponse = ImageService.instance().setCaption(
                                caption, slot, context);

                        // If the first time to set captions the first is primary.
                        if (photoDataMap.isEmpty()) {
                            // An empty album means this is the first photo, so it is also made
                            // primary. The primary response replaces the caption response.
                            captionResponse = ImageService.instance().setPrimary(true, slot,
                                    context);
                        }

                        // Make sure we get the new photo data when it is returned. This should
                        // have
                        // been changed once the captions are updated.
                        if (captionResponse != null && captionResponse.getAlbumMetaData() != null) {
                            // The search loop above always leaves photoData null. Without this
                            // refresh the method returns null even after a good upload, and the
                            // caller reports failure.
                            photoData = captionResponse.getAlbumMetaData().getPhotos().get(slot);
                        }

                        // Do a full persist of the user profile on upload.
                        UserResponse userResponse = UserService.instance()
                                .getInfoMe(null, context);
                        // The profile is refetched and persisted so the stored session user
                        // includes the new photo.
                        if (userResponse != null) {
                            User user = userResponse.getUserInfo();
                            if (user != null) {
                                UserStore.instance().persistSessionUser(user, context);
                            }
                        }
                    } else {
                        log.warn("albumResponse null in uploadPhoto after attempting to upload the image");
                    }

                    // Returns null when the upload failed or the refreshed metadata lacked the
                    // slot.
                    return photoData;
                } else {
                    log
                            .warn("AlbumData null in uploadPhoto when retrieving it from AlbumMetaDataResponse");
                }
            } else {
                log.warn("Response null in uploadPhoto when retrieving AlbumMetaDataResponse");
            }
        } else {
            log.warn("PictureLocation in uploadPhoto");
        }

        return null;
    }

    /**
     * Sets the path of the last photo that was taken.
     * 
     * @param photoPath
     *            the path to set
     */
    public static void setPhotoPath(final String photoPath) {
        // Must be set before launching the camera. The camera result (request 3) reads it once and
        // then clears it.
        PhotoResultHandler.photoPath = photoPath;
    }

    /**
     * @return the photoPath
     */
    private static String getPhotoPath() {
        return photoPath;
    }

}
