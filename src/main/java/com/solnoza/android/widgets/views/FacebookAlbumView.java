/*
 * Shows one album row. The constructor inflates the row layout into this RelativeLayout, and
 * intializeViews, called afterwards with an album and an access token, fills in the name, photo
 * count and updated date and starts a ThumbDownloadTask for the thumbnail. The task runs off the
 * main thread: it reads the thumbnail from CacheService under a key built from the album ID, or
 * fetches it from the Graph API picture endpoint and caches it, then hands the bitmap back on the
 * main thread. The stored album is the state shared between the row and its task, and it is what
 * lets intializeViews be called again to reuse the row.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.facebook.FacebookAlbum;

import com.solnoza.android.service.CacheService;
import com.solnoza.android.utilities.DateUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FacebookAlbumView
 *
 * This view represents a list view item in the facebook album list view.
 */
public class FacebookAlbumView extends RelativeLayout {

    private static final Logger log = LoggerFactory.getLogger(FacebookAlbumView.class);

    private FacebookAlbum facebookAlbum;

    /**
     * Inflates with a null parent and adds the result as the only child. Every findViewById in
     * intializeViews and in the task searches this inflated layout.
     */
    public FacebookAlbumView(final Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.facebook_album_listview_item, null);
        addView(view);
    }

    /**
     * Must run after the constructor, because the text views come from the inflated row. The album
     * is stored before the task starts so that the task's completion check sees the current album.
     * The count is shown in parentheses, so 12 photos become "(12)". When DateUtility returns null
     * the date text is left unchanged, so a reused row keeps whatever date it showed before.
     */
    public void intializeViews(FacebookAlbum facebookAlbum, String fbToken) {
        setFacebookAlbum(facebookAlbum);

        final TextView nameTextview = (TextView) findViewById(R.id.album_name);
        final TextView countTextview = (TextView) findViewById(R.id.album_photo_count);
        final TextView createDateTextview = (TextView) findViewById(R.id.album_create_date);

        ThumbDownloadTask task = new ThumbDownloadTask(facebookAlbum.getId(), fbToken);
        task.execute((Void)null);

        nameTextview.setText(facebookAlbum.getName());
        countTextview.setText("(" + facebookAlbum.getCount() + ")");

        Date day = DateUtility.getFacebookDate(facebookAlbum.getUpdatedDate());
        if (day != null) {
            // The pattern gives an abbreviated month, a two-digit day, an unpadded 12-hour hour,
            // minutes and an AM/PM marker.
            final SimpleDateFormat df = new SimpleDateFormat("MMM dd h:mma");
            createDateTextview.setText(df.format(day));
        }
    }

    private void setFacebookAlbum(FacebookAlbum facebookAlbum) {
        this.facebookAlbum = facebookAlbum;
    }

    private FacebookAlbum getFacebookAlbum() {
        return facebookAlbum;
    }

    /**
     * Background loader whose album ID and token are fixed when it is constructed, so each call to
     * intializeViews creates a new task with its own values.
     */
    private class ThumbDownloadTask extends AsyncTask<Void, Void, Bitmap> {

        private String photoID;
        private String token;

        public ThumbDownloadTask(String photoID, String token) {
            this.photoID = photoID;
            this.token = token;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap fbAvatarBitmap = null;
            // The "facebookAlbumThumb-" prefix keeps album thumbnails apart from the
            // "facebookGridThumb-" files used by the picture views.
            String filename = "facebookAlbumThumb-" + photoID;
            if (CacheService.fileExists(FacebookAlbumView.this.getContext(), filename)) {
                fbAvatarBitmap = CacheService.loadBitmap(FacebookAlbumView.this.getContext(), filename, false);
            } else {
                try {
                    // The base URL can be overridden through the facebook.graph.url system
                    // property. type=thumbnail requests the small picture.
                    String url = System.getProperty("facebook.graph.url", "https://graph.facebook.com") + "/" + photoID + "/picture?type=thumbnail&access_token=" + token;

                    // Encode the pipe (|) character of the access token as "%7C".
                    HttpGet httpGet = new HttpGet(url.replace("|", "%7C"));

                    HttpClient client = new DefaultHttpClient();

                    try {
                    HttpResponse response = client.execute(httpGet);
                    if (response != null) {
                        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                        bfOptions.inPurgeable = true;
                        bfOptions.inInputShareable = true;
                        // A sample size of 2 halves each dimension, so a 180x120 source decodes to
                        // 90x60, which is a quarter of the pixels.
                        bfOptions.inSampleSize = 2;
                        InputStream in = response.getEntity().getContent();
                        try {
                            fbAvatarBitmap = BitmapFactory.decodeStream(in, null, bfOptions);
                        } finally {
                            in.close();
                        }
                        // Reached only when a response came back. Writing the bitmap to the cache
                        // means the next load for this album takes the fileExists branch.
                        CacheService.persistBitmap(FacebookAlbumView.this.getContext(), fbAvatarBitmap, filename);
                    }
                    } finally {
                        // Shutting down in finally releases the connection both on success and
                        // when execute or the decode throws an IOException.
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

        //Once complete, set the bitmap if this view still shows the same album.
        @Override
        public void onPostExecute(Bitmap result) {
            if (photoID == FacebookAlbumView.this.getFacebookAlbum().getId()) {
                final ImageView thumbImageview = (ImageView) FacebookAlbumView.this.findViewById(R.id.facebook_album_thumb);
                thumbImageview.setImageBitmap(result);
            }
        }
    }
}
