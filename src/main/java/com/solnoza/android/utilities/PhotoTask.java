package com.solnoza.android.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.service.CacheService;
import com.solnoza.android.service.user.image.BitmapResponse;
import com.solnoza.android.service.user.image.ImageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background thread specifically created for the task of retrieving photos on a background thread.
 */
public class PhotoTask extends AsyncTask<PhotoTaskParams, Void, Bitmap> {

    private final Logger log = LoggerFactory.getLogger(PhotoTask.class);

    private Context context;

    private String userId;

    /** Flag to determine if thumbnails should be scaled up or not. */
    private boolean largeThumbnailScale;

    /**
     * Basic constructor for the PhotoTask.
     * 
     * @param context
     *            required
     * @param userId 
     *            required
     */
    public PhotoTask(final Context context, final String userId, final boolean shouldScale) {
        setContext(context);
        setUserId(userId);
        setShouldScale(shouldScale);
    }

    /**
     * Retrieve the photo bitmap from the cache or from the service.
     * 
     * @param params
     *            the PhotoTaskParams
     */
    @Override
    protected Bitmap doInBackground(PhotoTaskParams... params) {

        // The return value for this background thread.
        Bitmap bitmap = null;

        // Get the original photo and image type.
        final PhotoData photoData = params[0].getPhotoData();
        // Only the first PhotoTaskParams is used. Any others are ignored.
        final ImageTypeEnum imageType = params[0].getImageType();

        // Construct a filename for the new file.
        String filename = constructFilename(photoData.getPhotoMD5(), imageType.getKey());

        // Make sure we only do a request if we need to.
        if (!CacheService.fileExists(getContext(), filename)) {
            // Otherwise we need to retrieve the image file.
            final String url = photoData.getTypes().getURLByType(imageType.getKey());

            // Retrieve the image.
            final BitmapResponse bitmapResponse = ImageService.instance().getPhoto(url, getContext(), shouldScale());

            // If the image was retrieved, cache it.
            if (bitmapResponse != null) {

                // The bitmap is returned whether or not caching it succeeds.
                bitmap = bitmapResponse.getBitmap();

                if (bitmap != null) {
                    
                    // Persist the bitmap to the cache.
                    CacheService.persistBitmapNotOnThread(getContext(), bitmap, filename);
                } else {
                    log.warn("bitmap null when retrieving image in PhotoTask");
                }
            } else {
                log.warn("bitmapResponse null when retrieving image in PhotoTask");
            }

        } else {
            // Force garbage collection before loading the bitmap.
            Runtime runtime = Runtime.getRuntime();
            // Requests a collection before decoding the cached file to ease memory pressure. It is
            // only a hint to the runtime.
            runtime.gc();

            // Load the bitmap from the cache.
            bitmap = CacheService.loadBitmap(getContext(), filename, shouldScale());

            // Log if loading from the cache failed.
            if (bitmap == null) {
                log.warn("loadBitmap null when retrieving image FROM CACHE in PhotoTask");
            }
        }

        // Null on any failure. As with IcebreakerTask, no onPostExecute is defined here.
        return bitmap;
    }

    /**
     * Generic means to construct filenames from MD5 and ImageTypeEnum.
     * 
     * @param md5Hash
     *            the MD5 hash for an image
     * @param imageType
     *            the image type of the image
     * @return String the file name
     */
    private static String constructFilename(String md5Hash, String imageType) {
        // The name is "<md5>-<type key>", so each size of a photo is cached separately. The scale
        // flag is not part of the name, so scaled and unscaled requests share one entry.
        return md5Hash + "-" + imageType;
    }

    /**
     * @param context
     *            the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param userId 
     *            the userId of the user referenced by this task.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the userId of the user referenced by this task.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Set if the bitmap should be scaled or not.
     */
    private void setShouldScale(boolean largeThumbnailScale) {
        // The same flag is passed both to the network fetch and to the cache load.
        this.largeThumbnailScale = largeThumbnailScale;
    }

    /**
     * @return the shouldScale property of the task.
     */
    private boolean shouldScale() {
        return largeThumbnailScale;
    }

}
