/*
 * Grid cell showing one picture thumbnail, built to be reused: each intializeViews call stores the
 * new picture, clears the image and replaces any running ThumbDownloadTask with a fresh one. The
 * task reads the picture ID when it runs. It loads the thumbnail from CacheService, or downloads
 * it from the Graph API, decodes it at half size and caches it, and it checks for cancellation
 * before starting and again before caching. On completion it sets a non-null bitmap only for the
 * picture the cell still holds, may broadcast Settings.FACEBOOK_REMOVE_PROGRESS, and clears the
 * task field.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.facebook.FacebookPicture;

import com.solnoza.android.service.CacheService;
import com.solnoza.android.ui.facebook.FacebookPictureGridActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookPictureGridItem extends LinearLayout {

    private static final Logger log = LoggerFactory.getLogger(FacebookPictureGridItem.class);

    private FacebookPicture facebookPicture;

    /**
     * The task currently loading for this cell. It is null when no task has started or the last
     * one finished.
     */
    private ThumbDownloadTask viewsAsyncTask;

    public FacebookPictureGridItem(Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.facebook_picturegrid_item, null);
        addView(view);
    }

    public void intializeViews(FacebookPicture facebookPicture, String fbToken) {
        setFacebookPicture(facebookPicture);

        final ImageView imageviewItem = (ImageView) findViewById(R.id.picturegrid_image_item);
        // Resource 0 clears the previous bitmap, so a reused cell shows nothing rather than the
        // old picture while the new one loads.
        imageviewItem.setImageResource(0);

        // cancel(true) may interrupt the old download. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so its result is never drawn. Both branches then start a new
        // task.
        if (viewsAsyncTask != null) {
            viewsAsyncTask.cancel(true);
            viewsAsyncTask = new ThumbDownloadTask(fbToken);
            viewsAsyncTask.execute((Void)null);
        } else {
            viewsAsyncTask = new ThumbDownloadTask(fbToken);
            viewsAsyncTask.execute((Void)null);
        }
    }

    private void setFacebookPicture(FacebookPicture facebookPicture) {
        this.facebookPicture = facebookPicture;
    }

    public FacebookPicture getFacebookPicture() {
        return facebookPicture;
    }

    private class ThumbDownloadTask extends AsyncTask<Void, Void, Bitmap> {

        private String token;
        private String photoID;

        public ThumbDownloadTask(String token) {
            this.token = token;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap fbAvatarBitmap = null;
            // A task cancelled before it got to run returns at once without touching the cache or
            // the network.
            if(isCancelled()) {
                return fbAvatarBitmap;
            }
            
            // The ID is read when the task runs, so it matches the picture stored by the most
            // recent intializeViews call.
            photoID = FacebookPictureGridItem.this.getFacebookPicture().getId();
            String filename = "facebookGridThumb-" + photoID;
            if (CacheService.fileExists(FacebookPictureGridItem.this.getContext(), filename)) {
                fbAvatarBitmap = CacheService.loadFacebookThumb(FacebookPictureGridItem.this.getContext(), filename);
            } else {
                try {
                    String url = System.getProperty("facebook.graph.url", "https://graph.facebook.com") + "/" + photoID + "/picture?type=album&access_token=" + token;

                    // Encode the pipe (|) character of the access token as "%7C".
                    HttpGet httpGet = new HttpGet(url.replace("|", "%7C"));

                    HttpClient client = new DefaultHttpClient();

                    try {
                        HttpResponse response = client.execute(httpGet);
                        if (response != null) {
                            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                            bfOptions.inPurgeable = true;
                            bfOptions.inInputShareable = true;
                            // Each dimension is halved, so a 200x200 source decodes to 100x100.
                            bfOptions.inSampleSize = 2;
                            InputStream content = response.getEntity().getContent();
                            try {
                                fbAvatarBitmap = BitmapFactory.decodeStream(content, null, bfOptions);
                            } finally {
                                content.close();
                            }
                            // Checked after decoding so that a cancelled task does not write to
                            // the cache. The stream has already been closed by the finally block.
                            if(isCancelled()) {
                                return null;
                            }
                            CacheService.persistBitmap(FacebookPictureGridItem.this.getContext(), fbAvatarBitmap, filename);
                        }
                    } finally {
                        client.getConnectionManager().shutdown();
                    }
                } catch (MalformedURLException e) {
                    log.error("MalformedURLException error retrieinv facebook picture", e);
                } catch (IOException e) {
                    log.error("IOException error retrieinv facebook picture", e);
                }
            }
            return fbAvatarBitmap;
        }

        //Once complete, set the bitmap if this view still shows the same picture.
        @Override
        public void onPostExecute(Bitmap result) {
            // A null result, from a failure or a cancellation, leaves the cleared image in place.
            if (result != null) {
                if (photoID == FacebookPictureGridItem.this.getFacebookPicture().getId()) {
                    final ImageView thumbImageview = (ImageView) FacebookPictureGridItem.this.findViewById(R.id.picturegrid_image_item);
                    thumbImageview.setImageBitmap(result);
                    // The broadcast is sent only while
                    // FacebookPictureGridActivity.isFirstPicLoaded() reports false, and only after
                    // a bitmap has been shown.
                    if(!FacebookPictureGridActivity.isFirstPicLoaded()){
                        getContext().sendBroadcast(new Intent(Settings.FACEBOOK_REMOVE_PROGRESS));
                    }
                }
            }
            // Cleared on completion so that the next intializeViews takes the else branch.
            // Cancelled tasks never reach this line.
            viewsAsyncTask = null;
        }
    }
}
