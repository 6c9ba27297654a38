/*
 * Offers the user three photo sources (gallery, camera, Facebook), or a notice with an OK button
 * when the session user already has ten photos. The constructor loads the session user and decides
 * which one to build. The options list is a separate AlertDialog kept in customDialog, while the
 * notice is set up on this dialog itself, and show() picks which of the two appears. Each option
 * handler launches the matching activity and, when an index was given, deletes that photo on a
 * background thread.
 */
package com.solnoza.android.widgets.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.image.ImageService;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.facebook.FacebookAlbumsActivity;
import com.solnoza.android.utilities.PhotoResultHandler;

import java.io.File;

public class PhotoDialog extends AlertDialog {
	/**
	 * Request codes passed to startActivityForResult, so camera and gallery results can be told
	 * apart by their code.
	 */
	public static final int PHOTO_BROWSE_REQUEST = 2;	
	public static final int PHOTO_CAPTURE_REQUEST = 3;
		
	public static String TITLE = "Upload Photos";
	private Activity callingActivity;
	private AlertDialog customDialog;
	private boolean showCustomDialog;
	/**
	 * -1 means no photo is deleted; any index above -1 is deleted once an option is chosen.
	 */
	private int indexToRemove = -1;
	

	
	public static void show(Activity callingActivity){
		show(false, callingActivity);
	}
	
	/**
	 * The flag becomes the constructor's countSensitive argument: true lets the options list open
	 * even at the photo limit.
	 */
	public static void show(boolean shouldIgnoreCount, Activity callingActivity){
		FlurryTracker.track("myprofile", "photosselectoption");	
		
		new PhotoDialog(shouldIgnoreCount, -1, callingActivity).show();
	}
	
	/**
	 * Always passes true, so replacing a photo is offered even at ten photos; the context argument
	 * is not read here.
	 */
	public static void showAndDelete(Context context, int indexToDelete, Activity callingActivity) {
		FlurryTracker.track("myprofile", "photosselectoption");	
		
		new PhotoDialog(true, indexToDelete, callingActivity).show();
	}
	
	public PhotoDialog(boolean countSensitive, int indexToDelete, Activity callingActivity){
		super(callingActivity);
		setCallingActivity(callingActivity);
		User currentUser = UserStore.instance().loadSessionUser(callingActivity);
		
		// When no session user is loaded, neither dialog is built and showCustomDialog stays
		// false.
		if (currentUser != null) {
			// The inner test (> 9) is already true whenever the count is at least 10, so the
			// notice appears only for count >= 10 with countSensitive false. For example, 10
			// photos with false gives the notice, while 10 with true, or 9 with either value,
			// gives the options.
			setIndexToRemove(indexToDelete);
			
			// Verify user's picture count
			if ( currentUser.getPhotosCount() >= 10 &&
					!(currentUser.getPhotosCount() > 9 && countSensitive == true) ){
				// too many pictures
				createMaxedDialog();

			} else {
				// show photo options
				createDialog();
			}
		}
	}
	
	private void createDialog(){
		// The onClick below dispatches on positions 0, 1 and 2 of this array, so the order of the
		// items matters.
		CharSequence[] items = {"Gallery", "Capture Photo", "Facebook"};
		
		Builder builder = new Builder(getContext());	
		builder.setTitle(TITLE);
		builder.setIcon(R.drawable.icon_camera);
		
		builder.setItems(items, new OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Call the proper handler
				if (item==0){
					new OnGalleryClickListener().onClick(dialog, item);
				} else if (item==1){
					new OnNewPhotoClickListener().onClick(dialog, item);
				} else if (item==2){
					new OnFacebookClickListener().onClick(dialog, item);
				}					
			}
		});
		
		// Set so that the first show() displays this list instead of the outer dialog.
		setShowCustomDialog(true);
		setCustomDialog(builder.create());			
	}
	
	@Override
	public void show() {
		if (isShowCustomDialog()){
			getCustomDialog().show();
			// Cleared after the first display, so a later show() on the same instance shows the
			// outer dialog instead.
			setShowCustomDialog(false);
		} else {	
			super.show();
		}
	}
	
	private void createMaxedDialog(){
		setTitle(TITLE);
		setIcon(R.drawable.icon_camera);
		// Set on this dialog directly; show() reaches it through super.show() because
		// showCustomDialog stays false on this path.
		setMessage("Accounts are only allowed 10 photos. Please remove a photo to upload another.");
		
		setButton(AlertDialog.BUTTON_POSITIVE, "OK",  new OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
	}
	
	public class OnNewPhotoClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String filename = (int) System.currentTimeMillis() + "-newPhoto.jpg";
			File f = Environment.getExternalStorageDirectory();
			String path = f.getAbsolutePath();
			File file = new File(path,filename);
			
			// Recorded before the camera starts, because ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT
			// writes the full image to that file instead of returning it in the result intent.
			PhotoResultHandler.setPhotoPath(path+"/"+filename);
			
			Uri capturedImageURI = Uri.fromFile(file);
	        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        i.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
	        
	        getCallingActivity().startActivityForResult(i, PHOTO_CAPTURE_REQUEST);		
	        
	    	// Deletion starts right after the camera is launched, not after a capture succeeds,
	    	// and runs off the UI thread.
	    	final int indexToDelete = getIndexToRemove();
			
	    	// remove index after retrieving
			if (indexToDelete > -1) {
				new Thread(new Runnable() {			
					@Override
					public void run() {
						ImageService.instance().deletePhoto(indexToDelete, getContext());									
					}
				}).start();
			}
	        
	        // Dismisses the outer dialog; the options list closes by itself when an item is
	        // tapped.
	        dismiss();
		}
	}
	
	public class OnGalleryClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			FlurryTracker.track("myprofile", "photogallery");
			
			// pass intent to Gallery application
			Intent i = new Intent(Intent.ACTION_PICK);
        	i.setType("image/*");
			getCallingActivity().startActivityForResult(i, PHOTO_BROWSE_REQUEST);
			
			// remove photo of given index
			final int indexToDelete = getIndexToRemove();
			
			if (indexToDelete > -1) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ImageService.instance().deletePhoto(indexToDelete, getContext());									
					}
				}).start();
			}
			
			dismiss();
		}
	}
	
	public class OnFacebookClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Started with startActivity, not for a result, and flagged with
			// Settings.FACEBOOK_UPLOAD_FROM_DIALOG; unlike the other two handlers, this one does
			// not call dismiss().
			Intent fbintnet = new Intent(getContext(), FacebookAlbumsActivity.class);	
			fbintnet.putExtra(Settings.FACEBOOK_UPLOAD_FROM_DIALOG, true);
			
			getContext().startActivity(fbintnet);
			
			final int indexToDelete = getIndexToRemove();
			
			// remove photo of given index
			if (indexToDelete > -1) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ImageService.instance().deletePhoto(indexToDelete, getContext());									
					}
				}).start();
			}
		}
	}

	private void setIndexToRemove(int indexToRemove) {
		this.indexToRemove = indexToRemove;
	}

	private int getIndexToRemove() {
		return indexToRemove;
	}

	private void setCustomDialog(AlertDialog customDialog) {
		this.customDialog = customDialog;
	}

	private AlertDialog getCustomDialog() {
		return customDialog;
	}

	private void setShowCustomDialog(boolean showCustomDialog) {
		this.showCustomDialog = showCustomDialog;
	}

	private boolean isShowCustomDialog() {
		return showCustomDialog;
	}
	
	private void setCallingActivity(Activity callingActivity) {
		this.callingActivity = callingActivity;
	}

	private Activity getCallingActivity() {
		return callingActivity;
	}
}
