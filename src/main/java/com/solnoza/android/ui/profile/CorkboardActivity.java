/*
 * Shows a user's photo album as a grid of polaroid frames, two per row, and reloads it from the
 * image service each time the activity resumes. onCreate reads the user from the intent, works out
 * whether it is the signed-in user, and builds a first grid sized from the user's stored photo
 * count. A background thread then fetches album metadata, hides pending or rejected photos from
 * other viewers, and decides whether the grid must be rebuilt. On the UI thread,
 * insertPhotosInPolaroidViews starts one PhotoTask per frame and fills each frame when its bitmap
 * arrives. It then empties the frame list, which forces the next refresh to rebuild. Tapping a
 * frame opens the photo viewer, or, for the owner's rejected photo, a PhotoDialog.
 */
package com.solnoza.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.image.AlbumMetaData;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.user.image.AlbumMetaDataResponse;
import com.solnoza.android.service.user.image.ImageService;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.utilities.ImageUtility;
import com.solnoza.android.utilities.PhotoResultHandler;
import com.solnoza.android.utilities.PhotoTask;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.dialogs.PhotoDialog;
import com.solnoza.android.widgets.views.ActionBarView;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorkboardActivity extends SolnozaContentActivity {
	private static final Logger log = LoggerFactory.getLogger(CorkboardActivity.class);
	
	private final int MENU_ITEM_1 = 700;
	private final int MENU_ITEM_2 = 701;

	private User user;

	/**
	 * True when the shown user's id equals the session user id. It decides the tracking label,
	 * photo filtering, caption display and status flags.
	 */
	private boolean isSessionUser;

	/**
	 * Frames in grid order; frame i is paired with the i-th photo in the album's iteration order.
	 * The dummy padding cell is not in this list.
	 */
	private Vector<View> polaroidViews;

	private PhotoDialog photoDialog;
	
	private ActionBarView actionbarView; 
	
	/**
	 * When true, every refresh rebuilds the grid even if the photo count matches. Nothing in this
	 * class sets it back to false.
	 */
	private boolean reloadRequired = false;
	
	private boolean isHiRes = true;
	
	public CorkboardActivity() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corkboard_activity_layout);
		
		setHiRes(ImageUtility.dertermineIsHiDPI(getApplicationContext()));
		setUser((User) getIntent().getSerializableExtra(Settings.USER));
		if (getShownUser() != null) {
			setSessionUser(getShownUser().getUserId().equals(
					SessionPreferenceService.getSessionUserId(this)));
			setPolaroidViews(new Vector<View>());
			initializeViews();
			registerRefreshButton();
		} else {
			log.warn("User passed to CorkboardActivity was null. Passed in from context "
					+ getContentResolver().toString());
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isSessionUser())
			FlurryTracker.track("myprofile", "photoscorkboard");
		else
			FlurryTracker.track("yourprofile", "photoscorkboard");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, the first start included, so changes made in activities opened
		// from here appear on return.
		refresh();
	}
	
	public void refresh() {
		backgroundStartup();
	}

	private void backgroundStartup() {
		getActionbarView().showProgress();
		// The fetch runs off the UI thread and all grid changes are posted back with
		// runOnUiThread. The progress indicator is hidden in finally, so it ends on every outcome,
		// including null responses.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AlbumMetaDataResponse albumMetaDataReponse = ImageService
							.instance().getAlbumMetaData(
									getShownUser().getUserId(), isSessionUser(),
									new Runnable() {
										@Override
										public void run() {
											showNoNetworkLayout(true);
										}
									},CorkboardActivity.this);

					if (albumMetaDataReponse != null) {
						final AlbumMetaData albumData = albumMetaDataReponse.getAlbumMetaData();
						if (albumData != null) {
							showNoNetworkLayout(false);
							boolean mustResetPolaroidViews = false;
							Collection<PhotoData> photoDataCollection = albumData.getPhotos().values();
							if (!isSessionUser()) {
								// Matches are collected first and removed in a second loop,
								// because removing during a for-each over the same collection
								// throws ConcurrentModificationException.
								Vector<PhotoData> removedPhotoData = new Vector<PhotoData>();
								for (PhotoData photoData : photoDataCollection) {
									if (photoData.isPending()
											|| photoData.isRejected()) {
										removedPhotoData.add(photoData);
									}
								}
								for (PhotoData photoData : removedPhotoData) {
									photoDataCollection.remove(photoData);
								}
							}
							// A different count means the grid has the wrong number of frames; an
							// empty album matches the emptied list but not the frames still shown.
							// The new count is stored, persisted for the session user, and the grid
							// is rebuilt.
							if (photoDataCollection.size() != getPolaroidViews().size() || photoDataCollection.isEmpty()) {
								getShownUser().setPhotosCount(photoDataCollection.size());
								// persist the change if this is the session
								// user.
								if (isSessionUser())
									UserStore.instance().persistSessionUser(
											getShownUser(), getApplicationContext());
								mustResetPolaroidViews = true;
							}
							if (isReloadRequired()) {
								mustResetPolaroidViews = true;
							}
							
							// A final copy is needed so the UI-thread Runnable can read the
							// decision.
							final boolean resetPolaroidViews = mustResetPolaroidViews;
							// The album is stored on the user before the grid is filled, so the
							// user passed to ViewPictureActivity carries these photos.
							getShownUser().setAlbumMetaData(albumData);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// reset here.
									if (resetPolaroidViews) {
										setPolaroidViews(new Vector<View>());
										// initializeViews sizes the grid from the user's photo
										// count. That count was just updated when the rebuild came
										// from a count change, but it is unchanged when only
										// reloadRequired forced the rebuild.
										initializeViews();
									}
									insertPhotosInPolaroidViews(albumData);
								}
							});
						}
					}
				} finally {
					getActionbarView().hideProgress();
				}
			}
		}).start();
	}
	
	protected void showNoNetworkLayout(final boolean isVisible) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				findViewById(R.id.no_network_layout).setVisibility(isVisible ? View.VISIBLE : View.GONE);
				findViewById(R.id.corkboard_scrollview).setVisibility(isVisible ? View.GONE : View.VISIBLE);
			}
		});
	}

	protected void registerRefreshButton() {
		Button refresh = (Button) findViewById(R.id.no_network_button);
		refresh.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View arg0) {
				refresh();
			}
		});
	}
	
	private void insertPhotosInPolaroidViews(AlbumMetaData albumData) {
		Collection<PhotoData> photoDataCollection = albumData.getPhotos().values();
		Iterator<PhotoData> iterator = photoDataCollection.iterator();
		Vector<View> polaroidViews = this.getPolaroidViews();
		
		// Picks the frame that gets the primary flag. For the session user the first primary
		// candidate wins and ends the search, and a primary photo seen earlier can be overridden.
		// For other users only primary photos count, and the first one ends the search. For the
		// photos [primary, plain, candidate] the session user gets index 2 and another viewer gets
		// index 0.
		int primaryIndex = -1;
		boolean found = false;
		for (int i = 0; i < photoDataCollection.size(); i++) {
			if (!iterator.hasNext() || found ) break;
			PhotoData photoData = iterator.next();
			if (isSessionUser() && photoData.isPrimaryCandidate()) {
				primaryIndex = i;
				found = true;
			}
			if (photoData.isPrimaryPhoto()) {
				primaryIndex = i;
				if (!isSessionUser()) found = true;
			}
		}
		
		final OnClickListener uploadClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PhotoDialog.show(CorkboardActivity.this);												
			}
		};
		
		// A fresh iterator walks the photos in the same order as the search above, so primaryIndex
		// lines up with frame i.
		iterator = photoDataCollection.iterator();
		// Extra frames keep their placeholder drawing, and photos beyond the frame count are not
		// shown.
		for (int i = 0; i < polaroidViews.size(); i++) {
			View polaroidView = polaroidViews.get(i);
			if (iterator.hasNext()) {
				final PhotoData photoData = iterator.next();
				final boolean primary = (primaryIndex == i);
				ImageTypeEnum imageType = ImageTypeEnum.MEDIUM;
				if (!isHiRes()) {
					imageType = ImageTypeEnum.THUMB;
				}
				PhotoTask polaroidTask = new PhotoTask(this, albumData.getUserId(), false) {
					// A null bitmap leaves the frame with its gendered placeholder and no click
					// listener.
					@Override protected void onPostExecute(Bitmap result) {
						if (result != null)
							populatePolaroidView(polaroidView, result, photoData, primary, uploadClickListener);
					}
				};
				polaroidTask.execute(new PhotoTaskParams(photoData, imageType));
			}
		}
		// empty the list so the next refresh rebuilds the views.
		setPolaroidViews(new Vector<View>());
	}

	private void initializeViews() {
		// Looked up on the first call, from onCreate, before backgroundStartup uses the action
		// bar.
		if (getActionbarView() == null)
			setActionbarView((ActionBarView) findViewById(R.id.corkboard_actionbar));

		final User user = getShownUser();
		Vector<View> polaroidViews = getPolaroidViews();
		final TableLayout polaroidTable = (TableLayout) findViewById(R.id.corkboard_table);
		// Clears earlier rows so a rebuild does not append to the old grid.
		polaroidTable.removeAllViews();
		TableRow topRow = null;
		// Read once: an album download on another thread may change the count during the loop.
		int photosCount = user.getPhotosCount();
		// two polaroids per row
		for (int i = 0; i < photosCount; i++) {
			// With a count of 3: i=0 opens row A; i=1 completes and attaches A; i=2 opens row B,
			// and as the last item it is padded and attached. The result is two rows, four cells
			// and three frames. A count of 0 builds nothing.
			if(i % 2 == 0)
				topRow = new TableRow(this);

			View polaroid = generatePhotoView();
			
			topRow.addView(polaroid);
			
			polaroidViews.add(polaroid);
			if(i % 2 != 0)
				polaroidTable.addView(topRow);
			
			// pad an unfinished last row with an invisible placeholder
			if(i == photosCount - 1 && topRow.getParent() == null) {
				// The dummy cell keeps the last row's two-column layout and is never listed in
				// polaroidViews, so it never receives a photo.
				View dummyView = generatePhotoView();
				dummyView.setVisibility(View.INVISIBLE);
				topRow.addView(dummyView);
				polaroidTable.addView(topRow);
			}
		}
	}

	private View generatePhotoView() {
		LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// With no parent, the layout's own root parameters are dropped, so row parameters are set
		// explicitly below.
		View polaroid = inflater.inflate(R.layout.polaroid_view, null);
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		polaroid.setLayoutParams(params);
		ImageView image = (ImageView) polaroid.findViewById(R.id.polaroid_photo);
		if (getShownUser().isMale(this)){
			image.setImageResource(R.drawable.man_corkboard);
		} else {
			image.setImageResource(R.drawable.woman_corkboard);
		}
		return polaroid;
	}

	private void populatePolaroidView(View polaroidView, Bitmap bitmap,
			PhotoData photoData, boolean isPrimary, OnClickListener uploadClickListener) {
		boolean rejected = false;
		ImageView photo = (ImageView) polaroidView.findViewById(R.id.polaroid_photo);
		photo.setImageBitmap(bitmap);
		ImageView flag = (ImageView) polaroidView.findViewById(R.id.polaroid_flag);
		flag.setImageBitmap(null);
		TextView textView = (TextView) polaroidView.findViewById(R.id.polaroid_caption);
		textView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/desyrel.ttf"));

		String caption = null;
		// The owner sees their own caption, or "Caption rejected" in red with a rejected flag.
		// Other viewers see only the approved caption.
		if (isSessionUser()) {
			if (photoData.isCaptionRejected()) {
				textView.setTextColor(getResources().getColor(R.color.pure_red));
				flag.setImageResource(R.drawable.photostatusrejected);
				caption = "Caption rejected";
			}
			else {
				textView.setTextColor(getResources().getColor(R.color.black));
				caption = photoData.getCaption();
			}
		} else {
			caption = photoData.getApprovedCaption();
		}
		textView.setText(caption);

    	
    	// The primary flag takes precedence. Pending and rejected status show only on the owner's
    	// non-primary photos, so a rejected primary photo opens the viewer rather than the delete
    	// dialog.
    	if (isPrimary) {
    		flag.setImageResource(R.drawable.photostatusprimary);
    	} else if (isSessionUser()) {
    		View uploadLayout = polaroidView.findViewById(R.id.polaroid_upload_layout);
    		if (photoData.isPending()) {
    			uploadLayout.setVisibility(View.GONE);
    			flag.setImageResource(R.drawable.photostatuspending);
    		} else if (photoData.isRejected()){
    			rejected = true;
    			flag.setImageResource(R.drawable.photostatusrejected);
    			uploadLayout.setVisibility(View.VISIBLE);
    		}	
    	}
    	
    	// The listener uses the photo's own album index, not the frame position.
    	PolaroidOnClickListener polaroidOnClickListener = new PolaroidOnClickListener(photoData.getIndex(), rejected);
		polaroidView.setOnClickListener(polaroidOnClickListener);
	}
	
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is shown; clearing it first prevents duplicate items.
		menu.clear();
    	menu.add(0, MENU_ITEM_1, 0, "Home").setIcon(R.drawable.homepage_icon);
    	menu.add(0, MENU_ITEM_2, 0, "Upload Photo").setIcon(R.drawable.add_photo_icon);
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
    	boolean returnable;
    	switch (item.getItemId()) {
    	case MENU_ITEM_1:
        	Intent homeintent = new Intent(CorkboardActivity.this, HomeActivity.class);
        	// Clears activities above an existing HomeActivity instead of stacking a new one on
        	// top.
        	homeintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(homeintent);
    		finish();
    		returnable = true;
    		break;
    	case MENU_ITEM_2:
    		runOnUiThread(new Runnable() {
    			public void run() {
		    		PhotoDialog.show(CorkboardActivity.this);
    			}
    		});
    		returnable = true;
    		break;
    	default:
    		returnable = super.onOptionsItemSelected(item);
    	}
    	return returnable;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request code, is handed to PhotoResultHandler together with
		// this activity.
		PhotoResultHandler.handleActivityResult(this, requestCode, resultCode, data);
	} 
    
	/**
	 * Holds a photo's album index and whether the owner sees it as rejected. Rejected photos open
	 * PhotoDialog.showAndDelete; others open ViewPictureActivity with the shown user and that
	 * index.
	 */
	public class PolaroidOnClickListener implements OnClickListener {
		private int index;
		private boolean rejected;
		
		public PolaroidOnClickListener(int index, boolean rejected) {
			setIndex(index);
			setRejected(rejected);
		}
		
		public void onClick(View view) {
			// use to send the user to the view photo activity
			if (isRejected()) {
				PhotoDialog.showAndDelete(CorkboardActivity.this, getIndex(), CorkboardActivity.this);
			} else {
				Intent intent = new Intent(CorkboardActivity.this, ViewPictureActivity.class);
				intent.putExtra(Settings.USER, CorkboardActivity.this.getShownUser());
				intent.putExtra(Settings.INDEX, getIndex());
				CorkboardActivity.this.startActivity(intent);
			}
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public void setRejected(boolean rejected) {
			this.rejected = rejected;
		}

		public boolean isRejected() {
			return rejected;
		}
	}
	
	public void setUser(User user) {
		this.user = user;
	}

	public User getShownUser() {
		return user;
	}

	public void setSessionUser(boolean isSessionUser) {
		this.isSessionUser = isSessionUser;
	}

	public boolean isSessionUser() {
		return isSessionUser;
	}

	public void setPolaroidViews(Vector<View> polaroidViews) {
		this.polaroidViews = polaroidViews;
	}

	public Vector<View> getPolaroidViews() {
		return polaroidViews;
	}
	
	private void setPhotoDialog(PhotoDialog photoDialog) {
		this.photoDialog = photoDialog;
	}

	private PhotoDialog getPhotoDialog() {
		return photoDialog;
	}

	public void setActionbarView(ActionBarView actionbarView) {
		this.actionbarView = actionbarView;
	}

	public ActionBarView getActionbarView() {
		return actionbarView;
	}

	public void setReloadRequired(boolean reloadRequired) {
		this.reloadRequired = reloadRequired;
	}

	public boolean isReloadRequired() {
		return reloadRequired;
	}

	private void setHiRes(boolean isHiRes) {
		this.isHiRes = isHiRes;
	}

	private boolean isHiRes() {
		return isHiRes;
	}
}
