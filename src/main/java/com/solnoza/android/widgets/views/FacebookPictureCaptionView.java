/*
 * Shows one selected picture with a caption field and a remove icon. The constructor inflates the
 * layout, stores the picture and calls intializeViews, which starts a ThumbDownloadTask and wires
 * up the remove icon. The task loads the album-size thumbnail from CacheService or from the Graph
 * API, caches downloads under the same "facebookGridThumb-" key that FacebookPictureGridItem uses,
 * and sets the image on the main thread. Clicking the remove icon deletes the matching picture
 * from the static selection returned by FacebookAlbumsActivity.getSelected() and broadcasts
 * Settings.FACEBOOK_REMOVE_PICTURES. The caption methods read and write the caption view directly.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.facebook.FacebookPicture;

import com.solnoza.android.service.CacheService;
import com.solnoza.android.ui.facebook.FacebookAlbumsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookPictureCaptionView extends RelativeLayout {

    private static final Logger log = LoggerFactory.getLogger(FacebookPictureCaptionView.class);

    private FacebookPicture facebookPicture;

    /**
     * The picture must be stored before intializeViews runs, because both the task and the click
     * handler read it through getFacebookPicture.
     */
    public FacebookPictureCaptionView(Context context, String fbToken, FacebookPicture facebookPicture) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.facebook_picture_caption_view, null);
        addView(view);

        setFacebookPicture(facebookPicture);
        intializeViews(fbToken);
    }

    /**
     * Called by the constructor. Calling it again starts another download and replaces the remove
     * icon's click listener.
     */
    public void intializeViews(String fbToken) {
        ThumbDownloadTask task = new ThumbDownloadTask(fbToken);
        task.execute((Void)null);

        final ImageView removeIcon = (ImageView) findViewById(R.id.facebook_remove_icon);
        removeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ID is read when the click happens, so it reflects whatever picture this view
                // holds at that moment.
                String picIDToRemove = getFacebookPicture().getId();
                Vector<FacebookPicture> selected = FacebookAlbumsActivity.getSelected();
                if (!Text.isNull(picIDToRemove)) {
                    FacebookPicture pictureToRemove = null;
                    // The loop scans the whole vector and keeps the last match, so only one entry
                    // is removed per click even when duplicates are present.
                    for (FacebookPicture currentPicture : selected) {
                        if (Text.equals(picIDToRemove, currentPicture.getId())) {
                            pictureToRemove = currentPicture;
                        }
                    }
                    if (pictureToRemove != null) {
                        selected.remove(pictureToRemove);
                    }
                    // The broadcast goes out whenever the ID is non-null, even if no selected
                    // picture matched it.
                    Intent intent = new Intent(Settings.FACEBOOK_REMOVE_PICTURES);
                    getContext().sendBroadcast(intent);

                }

            }
        });
    }

    /**
     * INVISIBLE hides the icon but keeps its space in the layout, which GONE would not.
     */
    public void removeRemoveIcon() {
        final ImageView removeIcon = (ImageView) findViewById(R.id.facebook_remove_icon);
        removeIcon.setVisibility(View.INVISIBLE);
    }

    public String getCaption() {
        final TextView captionTextview = (TextView) findViewById(R.id.facebook_picture_caption);
        return captionTextview.getText().toString();
    }

    public void setCaption(String savedCaption) {
        final TextView captionTextview = (TextView) findViewById(R.id.facebook_picture_caption);
        captionTextview.setText(savedCaption);
    }

    public void setEditable(boolean editable){
        // The cast requires facebook_picture_caption to be an EditText in the layout. Disabling it
        // stops editing, but getCaption still returns its text.
        final EditText captionTextview = (EditText) findViewById(R.id.facebook_picture_caption);
        captionTextview.setEnabled(editable);
    }

    private void setFacebookPicture(FacebookPicture facebookPicture) {
        this.facebookPicture = facebookPicture;
    }

    public FacebookPicture getFacebookPicture() {
        return facebookPicture;
    }

    /**
     * Unlike the album row's task, this one is not given the picture ID. It reads the ID from the
     * outer view when it runs.
     */
    private class ThumbDownloadTask extends AsyncTask<Void, Void, Bitmap> {

        private String token;
        private String photoID;

        public ThumbDownloadTask(String token) {
            this.token = token;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap fbAvatarBitmap = null;
            // Kept in a field so that onPostExecute checks against the ID that was actually
            // fetched.
            photoID = FacebookPictureCaptionView.this.getFacebookPicture().getId();
            String filename = "facebookGridThumb-" + photoID;
            if (CacheService.fileExists(FacebookPictureCaptionView.this.getContext(), filename)) {
                // The key is shared with FacebookPictureGridItem, so a thumbnail cached by either
                // view is reused by the other.
                fbAvatarBitmap = CacheService.loadFacebookThumb(FacebookPictureCaptionView.this.getContext(), filename);
            } else {
                try {
                    String url = System.getProperty("facebook.graph.url", "https://graph.facebook.com") + "/" + photoID + "/picture?type=album&access_token=" + token;

                    // Encode the pipe (|) character of the access token as "%7C".
                    HttpGet httpGet = new HttpGet(url.replace("|", "%7C"));

                    HttpClient client = new DefaultHttpClient();

                    try {
                        HttpResponse response = client.execute(httpGet);
                        if (response != null) {
                            InputStream content = response.getEntity().getContent();
                            try {
                                // No decode options are passed, so this decodes at full
                                // resolution, while the grid item halves each dimension. Because
                                // both write under the same key, whichever view caches a picture
                                // first decides the resolution the other one loads.
                                fbAvatarBitmap = BitmapFactory.decodeStream(content);
                            } finally {
                                content.close();
                            }
                            CacheService.persistBitmap(FacebookPictureCaptionView.this.getContext(), fbAvatarBitmap, filename);
                        }
                    } finally {
                        // Shutting down in finally releases the connection on both the success
                        // path and the IOException path.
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
            if (photoID == FacebookPictureCaptionView.this.getFacebookPicture().getId()) {
                final ImageView thumbImageview = (ImageView) FacebookPictureCaptionView.this.findViewById(R.id.picture_for_caption);
                thumbImageview.setImageBitmap(result);
            }
        }
    }
}
