/*
 * Shows the photos of one Facebook album in a grid and lets the user pick one to upload. onCreate
 * reads the album id, access token and upload-from-dialog flag from the launching intent, wires
 * the grid click handler, starts an asynchronous request for the album's photos, and registers two
 * broadcast receivers that onDestroy later unregisters. The request callbacks may arrive off the
 * main thread, so a parsed response goes through populatePictureGrid and any failure through
 * setErrorViews, and both post their view changes with runOnUiThread. The retry button shown on
 * error calls runFacebookCalls again. Picking a picture larger than 200 by 200 adds it to
 * FacebookAlbumsActivity's shared selection and opens FacebookUploadActivity.
 */
package com.solnoza.android.ui.facebook;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.adapters.FacebookPictureGridAdapter;
import com.solnoza.android.model.facebook.FacebookPicture;
import com.solnoza.android.service.facebook.FacebookPicturesParser;
import com.solnoza.android.service.facebook.FacebookPicturesResponse;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaActivity;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.FacebookPictureGridItem;
import com.solnoza.android.widgets.views.SolnozaInverseProgressBar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.json.JSONException;
import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookPictureGridActivity extends SolnozaActivity {
	private static final Logger log = LoggerFactory.getLogger(FacebookPictureGridActivity.class);
	
	/**
	 * A response holding fewer pictures than this clears loadMore: 13 pictures sets it false,
	 * while 20 leaves it true.
	 */
	private static final int PICTURES_PER_LOAD = 20;
	
	/**
	 * Static, so one value is shared by every instance of this activity; onCreate clears it and
	 * HideProgressBroadcastReceiver sets it.
	 */
	private static boolean firstPicLoaded;
	
	private boolean loadMore = true;
	private boolean uploadFromDialog = true;
	private boolean isLoadingMore;
	
	private String albumID;
	private String tokenID;	
	private String nextPageURL;
	
	private GridView pictureGrid;
	
	private Facebook facebook;
	
	/**
	 * Each successful response is appended here and never removed, so every adapter built from it
	 * sees all pictures loaded so far.
	 */
	private Vector<FacebookPicture> masterPicturesList = new Vector<FacebookPicture>();
	/**
	 * Filled in onCreate, then walked in onCreate to register and in onDestroy to unregister, so
	 * both steps act on the same receivers.
	 */
	private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();
	
	/**
	 * Finishes this activity when a FACEBOOK_CLOSE_ME broadcast arrives, so other screens can
	 * close the grid.
	 */
	private class CloseMeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			FacebookPictureGridActivity.this.finish();
		}
	}
	
	/**
	 * On a FACEBOOK_REMOVE_PROGRESS broadcast, sets the static first-picture flag and hides the
	 * grid progress bar, posting both to the UI thread.
	 */
	private class HideProgressBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setFirstPicLoaded(true);
					SolnozaInverseProgressBar progressBar = (SolnozaInverseProgressBar) findViewById(R.id.facebook_grid_progressbar);
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}
	
	@Override
	protected void onDestroy(){ 
	    super.onDestroy();

	    // Unregisters each receiver that onCreate registered.
	    for (RecieverFilterPair pair : getReceivers()) {
	    	unregisterReceiver(pair.getBroadcastReceiver());
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_picturegrid_activity);
		
		// Receivers are only collected here; registration happens at the end of onCreate.
		getReceivers().add(new RecieverFilterPair(new CloseMeBroadcastReceiver(),
			    new IntentFilter(Settings.FACEBOOK_CLOSE_ME)));
		
		// add receiver that hides the grid progress bar
		getReceivers().add(new RecieverFilterPair(new HideProgressBroadcastReceiver(),
			    new IntentFilter(Settings.FACEBOOK_REMOVE_PROGRESS)));
		
		// Defaults to true when the extra is absent; the value decides whether the action bar is
		// hidden and is passed on to the upload screen.
		setUploadFromDialog(getIntent().getBooleanExtra(Settings.FACEBOOK_UPLOAD_FROM_DIALOG, true));
		
		setAlbumID(getIntent().getStringExtra(Settings.FACEBOOK_ALBUM_ID));
		
		setTokenID(getIntent().getStringExtra(Settings.FACEBOOK_TOKEN_ID));
		
		setPictureGrid((GridView) findViewById(R.id.facebook_picturegrid));
		getPictureGrid().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// The cast relies on the adapter supplying FacebookPictureGridItem views for every
				// cell.
				FacebookPictureGridItem toAdd = (FacebookPictureGridItem) view;
				FacebookPicture facebookPicture = toAdd.getFacebookPicture();
				// check for small images so they do not get added
				if (facebookPicture.getWidth() > 200 && facebookPicture.getHeight() > 200) {
					// The picture goes into the static selection held by FacebookAlbumsActivity,
					// and the upload activity is started with the same token and dialog flag.
					FacebookAlbumsActivity.getSelected().add(facebookPicture);
					
					Intent intent = new Intent(FacebookPictureGridActivity.this, FacebookUploadActivity.class);
					intent.putExtra(Settings.FACEBOOK_TOKEN_ID, tokenID);
					intent.putExtra(Settings.FACEBOOK_UPLOAD_FROM_DIALOG, isUploadFromDialog());
					startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(FacebookPictureGridActivity.this);
					builder.setTitle("Selection Error");
					builder.setIcon(R.drawable.icon_camera);
					builder.setMessage("This photo is too small, please select another");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					final AlertDialog alert = builder.create();
					// Click listeners already run on the UI thread, so the posted show runs at
					// once.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							alert.show();
						}
					});
				}
			}
		});
	
		// Cleared before the request so the flag reflects only this load.
		setFirstPicLoaded(false);
		// The request runs asynchronously, so onCreate continues and registers the receivers
		// before any result arrives.
		runFacebookCalls();
		
		// Without the dialog flag this screen is shown without its action bar.
		if (!isUploadFromDialog()) {
			((ActionBarView) findViewById(R.id.facebook_action_bar)).setVisibility(View.GONE);
		}
		
		for (RecieverFilterPair pair : getReceivers()) {
			registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
	    }
	}
	
	/**
	 * Called from the request callback: stores the next page URL, appends the new pictures, builds
	 * a fresh adapter over the whole list using the client's access token, then swaps it into the
	 * grid on the UI thread.
	 */
	private void populatePictureGrid(FacebookPicturesResponse picturesResponse) {
		Vector<FacebookPicture> fbPictures = picturesResponse.getFbPictures();
		setNextPageURL(picturesResponse.getNextPageURL());
		getMasterPicturesList().addAll(fbPictures);
		
		if (fbPictures.size() < PICTURES_PER_LOAD) {
			setLoadMore(false);
		}
		
		// getFacebook() is non-null here because runFacebookCalls creates the client before
		// issuing the request whose result lands here.
		final FacebookPictureGridAdapter gridAdapter = new FacebookPictureGridAdapter(
				this.getApplicationContext(), 
				getMasterPicturesList(), 
				getFacebook().getAccessToken());
			
		// View changes must run on the main thread, while this method may be called from the
		// request's worker thread.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getPictureGrid().setAdapter(gridAdapter);
				
				SolnozaInverseProgressBar progressBar = (SolnozaInverseProgressBar) findViewById(R.id.facebook_grid_progressbar);
				progressBar.setVisibility(View.GONE);
				
				getPictureGrid().setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				
				setLoadingMore(false);
			}
		});
	}
	
	/**
	 * Switches to the no-connection layout, hiding the header, grid and progress bar; its button
	 * restores the header and progress bar and repeats the request, and the grid becomes visible
	 * again only when populatePictureGrid succeeds.
	 */
	private void setErrorViews() {
		final LinearLayout errorLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
		final RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.facebook_header_layout);
		final GridView pictureGrid = (GridView) findViewById(R.id.facebook_picturegrid);
		final SolnozaInverseProgressBar progressBar = (SolnozaInverseProgressBar) findViewById(R.id.facebook_grid_progressbar);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				errorLayout.setVisibility(View.VISIBLE);
				headerLayout.setVisibility(View.INVISIBLE);
				pictureGrid.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
		
		// The listener is set each time the error views are shown, replacing the previous one
		// rather than adding another.
		Button noConnectionButton = (Button) findViewById(R.id.no_connection_button);
		noConnectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// retry the Facebook request
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						errorLayout.setVisibility(View.GONE);
						headerLayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
					}
				});
				runFacebookCalls();
			}
		});
	}
	
	private void runFacebookCalls() {
		// If either the album id or the token fails the Text.isNull check, no request is made and
		// the views are left unchanged.
		if (!Text.isNull(getAlbumID()) && !Text.isNull(getTokenID())) {
			// A new client is built on every call, including retries, with the app id from
			// Settings and the token received in the intent.
			setFacebook(new Facebook(Settings.FB_APP_ID));
			getFacebook().setAccessToken(this.tokenID);
			
			Bundle parameters = new Bundle();
			parameters.putString("limit", "0");
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(getFacebook());
			// The request path is the album id followed by "/photos"; for album "123" it becomes
			// "123/photos".
			asyncRunner.request(albumID + "/photos", parameters, new AsyncFacebookRunner.RequestListener() {						
				// Every error is logged and switches to the error views with a retry button.
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					log.error("Error getting album image JSON", e);
					setErrorViews();
				}
				@Override
				public void onIOException(IOException e, Object state) {
					log.error("Error getting album image JSON", e);
					setErrorViews();
				}
				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
					log.error("Error getting album image JSON", e);
					setErrorViews();
				}
				@Override
				public void onFacebookError(FacebookError e, Object state) {
					log.error("Error getting album image JSON", e);
					setErrorViews();
				}
				@Override
				public void onComplete(String fbFeedJSON, Object state) {
					// Parsed pictures go to populatePictureGrid; a JSONException from the parser
					// is logged and shows the error views like a network failure.
					try {
						FacebookPicturesResponse facebookPicturesResponse = FacebookPicturesParser.parse(fbFeedJSON);
						populatePictureGrid(facebookPicturesResponse);
					} catch (JSONException e) {
						log.error("Error parsing pictures JSON", e);
						setErrorViews();
					}	
				}
			});
		}
	}
	
	private void setMasterPicturesList(Vector<FacebookPicture> masterPicturesList) {
		this.masterPicturesList = masterPicturesList;
	}
	private Vector<FacebookPicture> getMasterPicturesList() {
		return masterPicturesList;
	}

	private void setNextPageURL(String nextPageURL) {
		this.nextPageURL = nextPageURL;
	}
	private String getNextPageURL() {
		return nextPageURL;
	}

	private void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}
	private boolean isLoadMore() {
		return loadMore;
	}
	
	private void setPictureGrid(GridView pictureGrid) {
		this.pictureGrid = pictureGrid;
	}
	private GridView getPictureGrid() {
		return pictureGrid;
	}

	private void setLoadingMore(boolean isLoadingMore) {
		this.isLoadingMore = isLoadingMore;
	}
	private boolean isLoadingMore() {
		return isLoadingMore;
	}

	private void setUploadFromDialog(boolean uploadFromDialog) {
		this.uploadFromDialog = uploadFromDialog;
	}
	private boolean isUploadFromDialog() {
		return uploadFromDialog;
	}
	
	private void setFacebook(Facebook facebook) {
		this.facebook = facebook;
	}
	private Facebook getFacebook() {
		return facebook;
	}
	
	private void setAlbumID(String albumID) {
		this.albumID = albumID;
	}
	private String getAlbumID() {
		return albumID;
	}

	private void setTokenID(String tokenID) {
		this.tokenID = tokenID;
	}
	private String getTokenID() {
		return tokenID;
	}

	private static void setFirstPicLoaded(boolean firstPicLoaded) {
		FacebookPictureGridActivity.firstPicLoaded = firstPicLoaded;
	}
	/**
	 * Public so other classes can check whether the first picture has signalled it is loaded; the
	 * flag is static, so it reflects the most recent instance to set or clear it.
	 */
	public static boolean isFirstPicLoaded() {
		return firstPicLoaded;
	}

	/**
	 * Returns the live list, not a copy; onCreate registers and onDestroy unregisters whatever it
	 * holds at those times.
	 */
	public Vector<RecieverFilterPair> getReceivers() {
		return receivers;
	}
}
