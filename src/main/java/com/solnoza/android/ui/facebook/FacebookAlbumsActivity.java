/*
 * Shows the user's Facebook albums in a list, adds more albums as the user scrolls to the bottom,
 * and opens a picture grid for a tapped album. onCreate wires the list listeners and calls
 * runFacebookCalls. That method either reuses a stored, unexpired token or authorizes first. Both
 * paths request the first page through AsyncFacebookRunner, whose listener passes the parsed page
 * to populateAlbumsList. Later pages are fetched with a plain HTTP GET on a background thread,
 * using the next-page URL from the previous response, and go through the same populateAlbumsList.
 * Errors on the first page or during authorization end in setErrorViews, whose retry button runs
 * runFacebookCalls again.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.adapters.FacebookAlbumsAdapter;
import com.solnoza.android.model.facebook.FacebookAlbum;
import com.solnoza.android.model.facebook.FacebookPicture;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.facebook.FacebookAlbumsParser;
import com.solnoza.android.service.facebook.FacebookAlbumsResponse;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaActivity;
import com.solnoza.android.widgets.dialogs.PhotoDialog;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.SolnozaInverseProgressBar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookAlbumsActivity extends SolnozaActivity {
	private ListView listView;
	/**
	 * True from the moment a page fetch starts until populateAlbumsList finishes or the fetch
	 * fails; while true, onScroll starts no second fetch.
	 */
	private boolean isLoadingMore;
	/**
	 * Starts true and is set false once a page returns fewer than ALBUMS_PER_LOAD albums; nothing
	 * in this class sets it back to true.
	 */
	private boolean loadMore = true;
	/**
	 * Holds every loaded page in order; list positions in onItemClick index straight into it,
	 * because the adapter is built over this same vector.
	 */
	private Vector<FacebookAlbum> masterAlbumsList = new Vector<FacebookAlbum>();
	private Facebook facebook;
	/**
	 * Replaced by each parsed response and read by the scroll handler to build the next page
	 * request.
	 */
	private String nextPageURL;
	/**
	 * Read from the intent extra, defaulting to true; false means the onboarding flow, where the
	 * action bar and its progress indicator are not used.
	 */
	private boolean uploadFromDialog = true;
	/**
	 * Static, so the selection is shared through getSelected() with other screens and survives
	 * across instances until the onDestroy of the last living instance clears it.
	 */
	private static Vector<FacebookPicture> selected;
	/**
	 * Counts instances between onCreate and onDestroy so the shared selection is dropped only when
	 * none remain.
	 */
	private static int liveInstances;
	private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();
	/**
	 * Reset to false in every onCreate and set from other screens through setPicturesUploaded;
	 * while true, back press skips the discard prompt.
	 */
	private static boolean picturesUploaded;
	/**
	 * Used only when no stored token is still valid; its onComplete stores the new credentials and
	 * then requests the first page.
	 */
	private Facebook.DialogListener afterAuthorizeListener;

	private static final Logger log = LoggerFactory
			.getLogger(FacebookAlbumsActivity.class);

	/**
	 * Sent as the "limit" parameter, and also the test for the last page: pages of 20 and then 7
	 * albums stop paging after the second.
	 */
	private static final int ALBUMS_PER_LOAD = 20;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pre-decrement: with two live instances the first onDestroy leaves 1 and keeps the
		// selection, and the second reaches 0 and clears it.
		if (--liveInstances == 0) {
			selected = null;
		}
		// Unregisters each receiver that onCreate registered from the same vector, so the two
		// lists always match.
		for (RecieverFilterPair pair : getReceivers()) {
			unregisterReceiver(pair.getBroadcastReceiver());
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_albums_activity);

		// Lets another screen close this one by broadcasting FACEBOOK_CLOSE_ME.
		getReceivers().add(new RecieverFilterPair(new CloseMeBroadcastReceiver(),
				new IntentFilter(Settings.FACEBOOK_CLOSE_ME)));

		liveInstances++;
		// Keeps an existing selection when another instance is still alive, so selections carry
		// across screens.
		if (selected == null) {
			selected = new Vector<FacebookPicture>();
		}
		setPicturesUploaded(false);

		setUploadFromDialog(getIntent().getBooleanExtra(
				Settings.FACEBOOK_UPLOAD_FROM_DIALOG, true));

		facebook = new Facebook(Settings.FB_APP_ID);

		this.setListView((ListView) findViewById(R.id.albums_listview));
		// Stays hidden until populateAlbumsList makes it visible after the first page arrives.
		getListView().setVisibility(ListView.GONE);

		// open the pictures of the tapped album
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// The grid screen gets the token and the album id so it can load that album's
				// pictures on its own.
				Intent pics = new Intent(FacebookAlbumsActivity.this,
						FacebookPictureGridActivity.class);

				pics.putExtra(Settings.FACEBOOK_UPLOAD_FROM_DIALOG,
						isUploadFromDialog());

				pics.putExtra(Settings.FACEBOOK_TOKEN_ID,
						facebook.getAccessToken());

				pics.putExtra(Settings.FACEBOOK_ALBUM_ID,
						getMasterAlbumsList().elementAt(position).getId());

				startActivity(pics);
			}
		});

		// pagination
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view,
					final int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				final ActionBarView actionBar = (ActionBarView) findViewById(R.id.facebook_action_bar);

				// Starts a fetch only when none is running, the list is not empty, more pages are
				// expected, and the last row is in view.
				if (isLoadingMore()) {
					// already loading more, so don't second-guess
				}

				else if (view.getCount() == 0) {
					// no photos, so don't bother trying to load more
				}

				else if (!loadMore) {
					// we know there's no more
				}

				else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					// Set before the thread starts, so the many onScroll callbacks during the
					// fetch fall into the first guard.
					setLoadingMore(true);

					// show progress
					if (isUploadFromDialog()) {
						runOnUiThread(new Runnable() {
							public void run() {
								actionBar.showProgress();
							}
						});
					}

					// HttpGet(String) builds a java.net.URI, which rejects a raw '|', so each pipe
					// in the next-page URL is percent-encoded first.
					final HttpGet request = new HttpGet(getNextPageURL().replace(
							"|", "%7C"));
					new Thread(new Runnable() {
						public void run() {
							HttpClient client = new DefaultHttpClient();

							HttpResponse httpResponse;
							// Becomes true only when a parsed page has been handed to the UI
							// thread; otherwise the cleanup below must clear the loading state.
							boolean loaded = false;
							try {
								httpResponse = client.execute(request);
								int status = httpResponse.getStatusLine()
										.getStatusCode();
								String responseBody = null;
								// Only 2xx responses are parsed; any other status falls through to
								// the !loaded cleanup.
								if (status > 199 && status < 300) {

									responseBody = IOUtility
											.getInputStreamAsString(httpResponse
													.getEntity().getContent());

									final FacebookAlbumsResponse fbResponse = FacebookAlbumsParser.parse(responseBody);

									loaded = true;
									runOnUiThread(new Runnable() {
										public void run() {
											// populateAlbumsList sets a fresh adapter, which
											// resets the scroll position, so setSelection puts the
											// user back on the row they were viewing.
											populateAlbumsList(fbResponse);
											getListView().setSelection(
													firstVisibleItem);

											if (isUploadFromDialog()) {
												// hide progress
												actionBar.hideProgress();
											}
										}
									});
								}

							} catch (ClientProtocolException e) {
								log.error("ClientProtocolException", e);
							} catch (IOException e) {
								log.error("IOException", e);
							} catch (JSONException e) {
								log.error("JSON error loading more albums", e);
							} finally {
								// Runs for success and failure alike; each fetch creates its own
								// client, so its connections are released here.
								client.getConnectionManager().shutdown();
							}
							// After a non-2xx status or an exception, the progress is hidden and
							// the flag cleared while loadMore stays true, so the next scroll to
							// the bottom retries.
							if (!loaded) {
								runOnUiThread(new Runnable() {
									public void run() {
										if (isUploadFromDialog()) {
											actionBar.hideProgress();
										}
										setLoadingMore(false);
									}
								});
							}
						}
					}).start();
				}
			}
		});

		/*
		 * Define a client listener to execute code after authorization
		 */
		afterAuthorizeListener = new Facebook.DialogListener() {

			public void onComplete(Bundle values) {

				// store credential info in the session preferences
				SessionPreferenceService.setFBToken(facebook.getAccessToken(),
						getApplicationContext());
				SessionPreferenceService.setFBExpiration(
						facebook.getAccessExpires(), getApplicationContext());

				SolnozaInverseProgressBar progressBar = (SolnozaInverseProgressBar) findViewById(R.id.albums_progressbar);
				progressBar.setVisibility(View.VISIBLE);

				// request the first page of albums
				AsyncFacebookRunner asyncFacebookRunner = new AsyncFacebookRunner(
						facebook);
				Bundle params = new Bundle();
				// Same first-page request as in runFacebookCalls.
				params.putString("limit", String.valueOf(ALBUMS_PER_LOAD));
				asyncFacebookRunner.request("me/albums", params,
						new MyFacebookRequestListener());

			}

			@Override
			public void onFacebookError(FacebookError error) {
				log.error("Facebook Error during authorize", error);
				setErrorViews();
			}

			@Override
			public void onError(DialogError e) {
				log.error("Facebook Error during authorize", e);
				setErrorViews();
			}

			@Override
			public void onCancel() {
				// Cancelling the login closes the screen instead of showing error views.
				finish();
			}

		};

		// Hide this bar when using this activity for onboarding
		if (!isUploadFromDialog()) {
			final ActionBarView actionBar = (ActionBarView) findViewById(R.id.facebook_action_bar);
			actionBar.setVisibility(View.GONE);
			FlurryTracker.track("onboarding", "fbmyalbums");
		}

		else {

			FlurryTracker.track("myprofile", "fbmyalbums");

		}

		// Runs after the listeners above are set, because the first page can arrive on another
		// thread before onCreate returns.
		runFacebookCalls();

		for (RecieverFilterPair pair : getReceivers()) {
			registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
		}

	}

	private void populateAlbumsList(FacebookAlbumsResponse response) {

		// Called both from the AsyncFacebookRunner listener thread and from the UI thread during
		// paging; the data work runs on the caller's thread, and view changes are posted through
		// runOnUiThread.
		Vector<FacebookAlbum> fbAlbums = response.getFbAlbums();
		setNextPageURL(response.getNextPageURL());
		getMasterAlbumsList().addAll(fbAlbums);

		// A short page is treated as the last page, and paging stops.
		if (fbAlbums.size() < ALBUMS_PER_LOAD) {
			setLoadMore(false);
		}

		// define an adapter
		final FacebookAlbumsAdapter facebookAdapter = new FacebookAlbumsAdapter(
				this, getMasterAlbumsList(), facebook.getAccessToken());

		// Sums picture counts over all loaded albums, for example albums of 12 and 30 show "(42)".
		int totalPics = 0;

		for (FacebookAlbum album : getMasterAlbumsList()) {
			totalPics += album.getCount();
		}

		final int toDisplayTotal = totalPics;

		runOnUiThread(new Runnable() {
			public void run() {
				getListView().setAdapter(facebookAdapter);
				SolnozaInverseProgressBar progressBar = (SolnozaInverseProgressBar) findViewById(R.id.albums_progressbar);
				progressBar.setVisibility(View.GONE);
				TextView totalCountTextview = (TextView) findViewById(R.id.album_total_count);
				totalCountTextview.setText("(" + toDisplayTotal + ")");
				getListView().setVisibility(ListView.VISIBLE);
				// Cleared only after the views are updated, so scrolling cannot start the next
				// fetch against the old adapter.
				setLoadingMore(false);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the result of the Facebook login activity to the SDK, which completes authorize
		// and calls afterAuthorizeListener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		int selectionsSize = getSelected().size();
		// Asks for confirmation only when pictures are selected and not yet uploaded; otherwise
		// back behaves as normal.
		if (selectionsSize > 0 && !isPicturesUploaded()) {
			String selectionText = "Discard Selection?";
			if (selectionsSize > 1) {
				selectionText = "Discard Selections?";
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon_camera)
					.setTitle(PhotoDialog.TITLE).setMessage(selectionText)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							// Finishing keeps the static selection until the last instance is
							// destroyed.
							finish();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});

			runOnUiThread(new Runnable() {
				// The field initializer runs create() on the calling thread when the Runnable is
				// built, and only show() is posted.
				final AlertDialog alert = builder.create();

				public void run() {
					alert.show();
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Receives the first-page result on the AsyncFacebookRunner background thread; every failure
	 * callback logs and shows the error views.
	 */
	private class MyFacebookRequestListener implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onComplete(String response, Object state) {

			FacebookAlbumsResponse fbResponse;
			try {
				// A parse failure shows the error views instead of a partial list.
				fbResponse = FacebookAlbumsParser.parse(response);
				populateAlbumsList(fbResponse);
			} catch (JSONException e) {
				log.error("JSON error while parsing album data", e);
				setErrorViews();
			}
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			log.error("FacebookError retreiving albums", e);
			setErrorViews();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			log.error("FileNotFoundException retreiving albums", e);
			setErrorViews();
		}

		@Override
		public void onIOException(IOException e, Object state) {
			log.error("onIOException retreiving albums", e);
			setErrorViews();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			log.error("MalformedURLException retreiving albums", e);
			setErrorViews();
		}

	}

	/**
	 * Compares the stored expiry in milliseconds with the current time: a stored token still in
	 * date is reused directly, otherwise the user is asked to authorize with the user_photos
	 * permission. Called from onCreate and from the retry button.
	 */
	private void runFacebookCalls() {

		Long fbExpiration = SessionPreferenceService
				.getFBExpiration(FacebookAlbumsActivity.this);
		if (fbExpiration > System.currentTimeMillis()) {
			facebook.setAccessToken(SessionPreferenceService
					.getFBToken(FacebookAlbumsActivity.this));
			facebook.setAccessExpires(fbExpiration);

			SolnozaInverseProgressBar progressBar = (SolnozaInverseProgressBar) findViewById(R.id.albums_progressbar);
			progressBar.setVisibility(View.VISIBLE);

			// request the first page of albums
			AsyncFacebookRunner asyncFacebookRunner = new AsyncFacebookRunner(
					facebook);
			Bundle params = new Bundle();
			params.putString("limit", String.valueOf(ALBUMS_PER_LOAD));
			asyncFacebookRunner.request("me/albums", params,
					new MyFacebookRequestListener());

		} else {

			facebook.authorize(FacebookAlbumsActivity.this,
					new String[] { "user_photos" }, afterAuthorizeListener);
		}
	}

	/**
	 * Finishes the activity when the FACEBOOK_CLOSE_ME broadcast arrives.
	 */
	private class CloseMeBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Looks up the views on the caller's thread and posts the visibility changes to the UI thread,
	 * because the listener callbacks that call this run off the UI thread.
	 */
	private void setErrorViews() {
		final LinearLayout errorLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
		final RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.facebook_header_layout);
		final LinearLayout countLayout = (LinearLayout) findViewById(R.id.facebook_photoCount_layout);
		final ListView albumsList = (ListView) findViewById(R.id.albums_listview);
		final SolnozaInverseProgressBar progressBar = (SolnozaInverseProgressBar) findViewById(R.id.albums_progressbar);

		runOnUiThread(new Runnable() {
			public void run() {
				errorLayout.setVisibility(LinearLayout.VISIBLE);
				headerLayout.setVisibility(RelativeLayout.INVISIBLE);
				countLayout.setVisibility(LinearLayout.INVISIBLE);
				albumsList.setVisibility(ListView.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
		});

		// Each call replaces the previous click listener. A retry restores the header, count and
		// progress views but not the list, which populateAlbumsList shows again on success.
		Button noConnectionButton = (Button) findViewById(R.id.no_connection_button);
		noConnectionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					public void run() {
						errorLayout.setVisibility(LinearLayout.GONE);
						headerLayout.setVisibility(RelativeLayout.VISIBLE);
						countLayout.setVisibility(LinearLayout.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
					}
				});
				runFacebookCalls();

			}
		});

	}

	/**
	 * @param listView
	 *            the listView to set
	 */
	private void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * @return the listView
	 */
	private ListView getListView() {
		return listView;
	}

	/**
	 * @param isLoadingMore
	 *            the isLoadingMore to set
	 */
	private void setLoadingMore(boolean isLoadingMore) {
		this.isLoadingMore = isLoadingMore;
	}

	/**
	 * @return the isLoadingMore
	 */
	private boolean isLoadingMore() {
		return isLoadingMore;
	}

	/**
	 * @param masterAlbumsList
	 *            the masterAlbumsList to set
	 */
	private void setMasterAlbumsList(Vector<FacebookAlbum> masterAlbumsList) {
		this.masterAlbumsList = masterAlbumsList;
	}

	/**
	 * @return the masterAlbumsList
	 */
	private Vector<FacebookAlbum> getMasterAlbumsList() {
		return masterAlbumsList;
	}

	/**
	 * @param loadMore
	 *            the loadMore to set
	 */
	private void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	/**
	 * @return the loadMore
	 */
	private boolean isLoadMore() {
		return loadMore;
	}

	/**
	 * @param nextPageURL
	 *            the nextPageURL to set
	 */
	private void setNextPageURL(String nextPageURL) {
		this.nextPageURL = nextPageURL;
	}

	/**
	 * @return the nextPageURL
	 */
	private String getNextPageURL() {
		return nextPageURL;
	}

	/**
	 * @param uploadFromDialog
	 *            the uploadFromDialog to set
	 */
	private void setUploadFromDialog(boolean uploadFromDialog) {
		this.uploadFromDialog = uploadFromDialog;
	}

	/**
	 * @return the uploadFromDialog
	 */
	private boolean isUploadFromDialog() {
		return uploadFromDialog;
	}

	/**
	 * @return the selected
	 */
	public static Vector<FacebookPicture> getSelected() {
		// Returns null when no instance is alive, because the last onDestroy clears it.
		return selected;
	}

	/**
	 * @param picturesUploaded
	 *            the picturesUploaded to set
	 */
	public static void setPicturesUploaded(boolean picturesUploaded) {
		// Public so that other screens can mark the selection as uploaded and suppress the discard
		// prompt.
		FacebookAlbumsActivity.picturesUploaded = picturesUploaded;
	}

	/**
	 * @return the picturesUploaded
	 */
	private static boolean isPicturesUploaded() {
		return picturesUploaded;
	}

	/**
	 * @return the receivers
	 */
	public Vector<RecieverFilterPair> getReceivers() {
		// onCreate adds and registers these pairs, and onDestroy unregisters them from the same
		// vector.
		return receivers;
	}

}
