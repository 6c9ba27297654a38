/*
 * Drives the final profile-photo step, where each polaroid card offers camera, gallery and
 * Facebook album sources. Camera and gallery results come back through onActivityResult as a file
 * path, which is sent to a preview activity. When the preview returns OK with a picture URL, the
 * photo is uploaded on a background thread, recorded as the selection and shown. Facebook picks
 * arrive through a broadcast receiver registered with the activity at construction; they are
 * recorded and shown on the UI thread, with no upload started here. The first photo fills the
 * initial card, each later one adds a new card placed lower, and the header counts them.
 */
package com.solnoza.android.widgets.views.onboarding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.image.ImageService;
import com.solnoza.android.ui.OnboardingActivity;
import com.solnoza.android.ui.facebook.FacebookAlbumsActivity;
import com.solnoza.android.ui.onboarding.PicturePreviewActivity;
import com.solnoza.android.utilities.RecieverFilterPair;

import java.io.File;
import java.util.ArrayList;

import org.obtebex.mobile.util.text.Text;

public class ProfilePictureOnboardingView extends AbstractOnboardingView {

	/**
	 * These request codes are distinct so that onActivityResult can tell which launched activity a
	 * result belongs to.
	 */
	public static final int PHOTO_BROWSE_REQUEST = 1;
	public static final int PHOTO_CAPTURE_REQUEST = 2;
	public static final int FACEBOOK_PHOTO_REQUEST = 3;
	public static final int PHOTO_UPLOAD_REQUEST = 4;
	
	private String photoPath;
	
	/**
	 * Top margin in pixels for the next card's photo area; it grows by 40 per card, giving 0, 40,
	 * 80 and so on.
	 */
	private int polaroidOffset = 0;
	/**
	 * Photos shown so far; it decides whether a photo fills the first card or gets a new one, and
	 * it feeds the header text.
	 */
	private int photoCount = 0;
	/**
	 * Server photo slot for the next upload, starting at 1. It advances as each upload is
	 * started.
	 */
	private int slot = 1;
	
	/**
	 * The constructor casts the context, so this view must be built with an OnboardingActivity
	 * context.
	 */
	private OnboardingActivity activity;
	
	public ProfilePictureOnboardingView(Context context) {
		super((OnboardingActivity) context, R.string.photo_note);
		activity = (OnboardingActivity) context;
		initializeViews();
	}

	private void initializeViews() {		
		RelativeLayout profilePicturePolaroidLayout = (RelativeLayout) getLayout().findViewById(R.id.profilepicture_layout);
		// A null path gives a card with only the gender placeholder. Creating it moves
		// polaroidOffset on to 40.
		RelativeLayout polaroidLayout = createPolaroidView(null);		
		profilePicturePolaroidLayout.addView(polaroidLayout);
		// The pair is kept in the activity's receiver list as well as registered, so Facebook
		// thumbnail broadcasts reach this view from construction on.
		RecieverFilterPair recieverFilterPair = new RecieverFilterPair(new FacebookThumbsBroadcastReceiver(), new IntentFilter(Settings.FACEBOOK_THUMBS_INTNET));
		getActivity().getReceivers().add(recieverFilterPair);
		getActivity().registerReceiver(recieverFilterPair.getBroadcastReceiver(), recieverFilterPair.getIntentFilter());
	}
	
	private RelativeLayout createPolaroidView(String photoDrawable) {
		RelativeLayout polaroidLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.profile_picture_polaroid_layout, null);
		User user = getUser();
		
		RelativeLayout photoLayout = (RelativeLayout) polaroidLayout.findViewById(R.id.profilepicture_photo_layout);
		ImageView photoImageView = (ImageView) polaroidLayout.findViewById(R.id.profilepicture_photo_image);
		
		// Assumes getUser() returns a user here; the placeholder image follows the user's gender.
		if (user.isMale(getContext())) {
			photoImageView.setImageResource(R.drawable.man_profile);
			photoImageView.setVisibility(View.VISIBLE);
		} else {
			photoImageView.setImageResource(R.drawable.woman_profile);
			photoImageView.setVisibility(View.VISIBLE);
		}
		
		ImageView cameraImageView = (ImageView) polaroidLayout.findViewById(R.id.profilepicture_camera_icon);
		cameraImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capturePhoto();
			}
		});
		
		ImageView photoLibraryImageView = (ImageView) polaroidLayout.findViewById(R.id.profilepicture_photo_library_icon);
		photoLibraryImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				browseGallery();
			}
		});
		
		ImageView facebookImageView = (ImageView) polaroidLayout.findViewById(R.id.profilepicture_facebook_upload_icon);
		facebookImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				browseFacebook();
			}
		});
		
		// With a null path this does nothing, so the placeholder stays.
		setPhotoDrawable(polaroidLayout, photoDrawable, true);
		
		// The margin uses the offset as it is now; the increment only affects the next card.
		setLayoutParams(photoLayout);
		
		return polaroidLayout;
	}

	private void setLayoutParams(RelativeLayout photoLayout) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoLayout.getLayoutParams();
		layoutParams.setMargins(0, polaroidOffset, 0, 0);
		photoLayout.setLayoutParams(layoutParams);
		
		polaroidOffset += 40;
	}

	/**
	 * Does nothing for a null path; otherwise it decodes the file and shows it in the parent's
	 * photo image view.
	 */
	private void setPhotoDrawable(ViewGroup parent, String drawable, boolean shouldScale) {
		if (drawable != null) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			if (shouldScale) {
				// A sample size of 4 decodes at a quarter of each dimension, so a 2000x1600 photo
				// becomes 500x400. Thumbnails pass false and are decoded at full size.
				bounds.inSampleSize = 4;
			} else {
				bounds.inSampleSize = 1;
			}
			bounds.inPurgeable = true;
			bounds.inInputShareable = true;
			Bitmap image = BitmapFactory.decodeFile(drawable, bounds);			
			ImageView photoImageView = (ImageView) parent.findViewById(R.id.profilepicture_photo_image);
			photoImageView.setImageBitmap(image);
			photoImageView.setVisibility(View.VISIBLE);
		}
	}
	
	private void browseGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The result is handled in onActivityResult under PHOTO_BROWSE_REQUEST.
        getActivity().startActivityForResult(intent, PHOTO_BROWSE_REQUEST);
	}
	
	private void browseFacebook() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Intent fbintnet = new Intent(getContext(), FacebookAlbumsActivity.class);
				fbintnet.putExtra(Settings.FACEBOOK_UPLOAD_FROM_DIALOG, false);
				getActivity().startActivity(fbintnet);
			}
		};
		getActivity().runOnUiThread(r);
	}
	
	public void capturePhoto() {
		// The path is saved before launch because the camera writes to the EXTRA_OUTPUT file. The
		// capture result is then read back through getPhotoPath().
		String imageName = ((int) System.currentTimeMillis()) + "-newPhoto.jpg";
		String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(absolutePath, imageName);	
		setPhotoPath(absolutePath + "/" + imageName);
		Uri capturedImageURI = Uri.fromFile(file);
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);	
		getActivity().startActivityForResult(intent, PHOTO_CAPTURE_REQUEST);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resolves the picked content Uri to a file path through the MediaStore DATA column and
		// uses only the first row. If no row comes back, nothing is previewed, but the cursor is
		// still closed.
		if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_BROWSE_REQUEST) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor.moveToFirst()) {
	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            String picturePath = cursor.getString(columnIndex);
	            startPreviewActivity(picturePath);
            }
            
            cursor.close();
        }
        
		if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_CAPTURE_REQUEST) {
			startPreviewActivity(getPhotoPath());
		}
		
		// Only RESULT_OK is handled for the preview result; other result codes and a missing
		// picture URL leave everything unchanged.
		if (requestCode == PHOTO_UPLOAD_REQUEST) {
			switch (resultCode) {
				case Activity.RESULT_OK: {
					String pictureUrl = data.getStringExtra(Settings.PICTURE_URL);
					String caption = data.getStringExtra(Settings.PICTURE_CAPTION);
					if (pictureUrl != null) {
						FlurryTracker.track("onboarding", "uploadedphoto");
						if (!Text.isNullOrWhiteSpace(caption)) {
							FlurryTracker.track("onboarding", "caption");
						}
						// The upload runs asynchronously, so the selection update and display
						// happen without waiting for it.
						uploadPictureAndCaption(pictureUrl, caption);			
						updateUserSelection(pictureUrl);	
						displayPicture(pictureUrl, true);
					}					
					break;
				}
			}
		}
	}
	
	private void uploadPictureAndCaption(final String pictureUrl, final String caption) {
		// The slot is read and advanced on the calling thread, so the first two uploads get slots
		// 1 and 2 whichever thread runs first.
		final int uploadSlot = slot++;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Upload, caption and primary flag all target the same slot, in that order. The
				// slot is taken before the thread starts.
				ImageService.instance().uploadPhotoFromDevice(pictureUrl, uploadSlot, getContext());
				ImageService.instance().setCaption(caption, uploadSlot, getContext());
				ImageService.instance().setPrimary(true, uploadSlot, getContext());
			}
		});
		t.start();
	}
	
	private void displayPicture(String pictureUrl, boolean shouldScale) {
		photoCount++;
		// The first photo is drawn into the card added by initializeViews, found through the whole
		// layout; each later photo gets a new card created with its path.
		if (photoCount == 1) {
			setPhotoDrawable(getLayout(), pictureUrl, shouldScale);
		} else {
			RelativeLayout polaroidView = createPolaroidView(pictureUrl);			
			RelativeLayout profilePicturePolaroidLayout = (RelativeLayout) getLayout().findViewById(R.id.profilepicture_layout);
			profilePicturePolaroidLayout.addView(polaroidView);
		}
		updateHeaderText();
	}
	
	/**
	 * For example, 1 gives "1 photo uploaded. Add more?" and 3 gives "3 photos uploaded. Add
	 * more?".
	 */
	private void updateHeaderText() {
		StringBuilder sb = new StringBuilder();
		sb.append(photoCount);
		sb.append(" photo");
		if (photoCount > 1) {
			sb.append("s");
		}
		sb.append(" uploaded. Add more?");
		TextView tv = (TextView) getLayout().findViewById(R.id.profilepicture_header);
		tv.setText(sb.toString());
	}
	
	private void startPreviewActivity(String photoPath) {
		Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
		intent.putExtra(Settings.PICTURE_URL, photoPath);
		getActivity().startActivityForResult(intent, PHOTO_UPLOAD_REQUEST);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.profile_picture_onboarding_layout;
	}

	@Override
	public int getNoteId() {
		return R.string.photo_note;
	}
	
	@Override
	public int getPercentage() {
		return 96;
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public CharSequence getUserInfoKey() {
		return "";
	}
	
	@Override
	public boolean updateUserOnContinue() {
		// Returns true without the base call, so nothing is sent on continue; photos are recorded
		// as they are chosen.
		return true;
	}

	@Override
	public int getProgressImageId() {
		return R.drawable.progress_96;
	}

	@Override
	public boolean shouldContinueOnboardingHere() {
		User user = getUser();
		// Resumes here when the stored photo count is zero or less; a missing user gives false.
		return user != null ? user.getPhotosCount() <= 0 : false;
	}

	private String getPhotoPath() {
		return photoPath;
	}

	private void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	
	@Override
	public boolean hasNextView() {
		return false;
	}
	
	@Override
	public AbstractOnboardingView getNextView() {
		return null;
	}
	
	
	@Override
	public AbstractOnboardingView getPreviousView() {
		return new HeadlineOnboardingView(getContext());
	}
	
	@Override
	public String getOmniturePage() {
		return "uploadphotopage";
	}
	
	private class FacebookThumbsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra holds the thumbnail locations to show; a broadcast without it is ignored.
			final ArrayList<String> toShowThumbsFor = (ArrayList<String>) intent.getSerializableExtra(Settings.FACEBOOK_THUMBS_VECTOR);
			if (toShowThumbsFor != null) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						// Each thumbnail is recorded and displayed unscaled. No upload or slot is
						// involved here.
						for (String currentThubnailLocation : toShowThumbsFor) {
							updateUserSelection(currentThubnailLocation);
							displayPicture(currentThubnailLocation, false);
						}
					}			
				};
				
				// Posted to the UI thread because the work changes views.
				getActivity().runOnUiThread(r);
			}
		}
	}

	private OnboardingActivity getActivity() {
		return activity;
	}
}
