/*
 * Shows one user's photo album full screen and lets the viewer page through it. onCreate reads the
 * user and a starting photo key from the intent, checks whether that user is the session user, and
 * builds a Gallery over a GalleryAdapter. Changing the selection updates the caption and arrows,
 * and taps restart a 2.5-second timer that fades out the overlay buttons and arrows. The owner's
 * actions (edit caption, make primary, remove) open dialogs whose server calls run on background
 * threads and post results back through runOnUiThread. For anyone else's album, the buttons
 * compose a message, toggle the saved state or send an icebreaker.
 */
package com.solnoza.android.ui.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.adapters.GalleryAdapter;
import com.solnoza.android.model.image.AlbumMetaData;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.user.image.AlbumMetaDataResponse;
import com.solnoza.android.service.user.image.ImageService;
import com.solnoza.android.store.SavedProfilesSingleton;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.comm.ComposeMessageActivity;
import com.solnoza.android.ui.comm.IcebreakerActivity;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.utilities.PhotoResultHandler;
import com.solnoza.android.utilities.SavedProfileTask;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.dialogs.PhotoDialog;

import java.util.TimerTask;
import java.util.Vector;

import org.obtebex.mobile.util.text.Text;
import org.obtebex.mobile.util.timer.Timers;

/**
 * Most fields here are assigned in initializeViews, and startAnimationSequence reads the gallery,
 * arrow buttons and active layout, so initializeViews must run first.
 */
public class ViewPictureActivity extends SolnozaContentActivity implements View.OnClickListener {

	//Animation Fields
	private TimerTask timerTask;
	/**
	 * Either the owner's button row or the visitor's row, chosen in initializeViews; it is the row
	 * the fade timer hides.
	 */
	private View activeButtonLayout;
	private Button leftArrowButton;
	private Button rightArrowButton;
	
	//Data fields
	private boolean isMyProfile;
	/**
	 * User deserialized from the launching intent; its album metadata is the source of every photo
	 * shown.
	 */
	private User user;
	private GalleryAdapter galleryAdapter;
	private Gallery gallery;
	
	private PhotoDialog photoDialog;
	
	//Dialog ids
	private static final int EDIT_CAPTION = 1;
	/**
	 * The only ids showFreshDialog has a case for.
	 */
	private static final int MAKE_PRIMARY = 2;
	private static final int REMOVE_PHOTO = 3;
	
	//Menu item ids
	private final int MENU_ITEM_1 = 700;
	/**
	 * MENU_ITEM_1 is added only for the owner and MENU_ITEM_2 only for other users; MENU_ITEM_3
	 * and MENU_ITEM_4 are always added.
	 */
	private final int MENU_ITEM_2 = 701;
	private final int MENU_ITEM_3 = 702;
	private final int MENU_ITEM_4 = 703;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewpicture_layout);

		Intent intent = getIntent();
		setUser((User) intent.getSerializableExtra(Settings.USER));
		// Owner mode is decided once here by comparing the shown user's id with the session user
		// id, and it selects buttons, captions, menu items and tracking labels.
		setMyProfile(getShownUser().getUserId().equals(SessionPreferenceService.getSessionUserId(getApplicationContext())));
		// This is a key into the album's photo map rather than a gallery position; it defaults to
		// 0 when the extra is absent.
		int photoIndex = intent.getIntExtra(Settings.INDEX, 0);

		initializeViews(photoIndex);
		// Starts the fade timer right away, so the overlay disappears after 2.5 seconds even if
		// the user never taps.
		startAnimationSequence();
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  
	  if (isMyProfile()) {
	    // Runs on every start, including a return from a child screen, so each return is counted
	    // again.
	    FlurryTracker.track("myprofile", "fullscreenphotos");
	    
	  } else {
	    FlurryTracker.track("yourprofile", "fullscreenphotos");
	  }
	}
	
	private void initializeViews(int photoIndex) {	
		User user = getShownUser();
		
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.viewpicture_main_layout);
		// A tap on the background only restarts the fade timer, through this activity's onClick.
		mainLayout.setOnClickListener(this);
		
		LinearLayout myPhotoButtons = (LinearLayout) findViewById(R.id.viewpicture_myphoto_buttons);
		LinearLayout theirPhotoButtons = (LinearLayout) findViewById(R.id.viewpicture_theirphoto_buttons);
		
		if (!isMyProfile()) {
		  setActiveButtonLayout(theirPhotoButtons);
		  myPhotoButtons.setVisibility(View.GONE);
			theirPhotoButtons.setVisibility(View.VISIBLE);
			
			ImageView sendEmailImageView = (ImageView) findViewById(R.id.viewpicture_sendemail);
			sendEmailImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ViewPictureActivity.this, ComposeMessageActivity.class);			
					intent.putExtra(Settings.COMPOSE_RECIPIENT, getShownUser());
					startActivity(intent);				
				}
			});
			
			final ImageView saveProfileImageView = (ImageView) findViewById(R.id.viewpicture_saveprofile);
			// The saved toggle starts selected when SavedProfilesSingleton already holds this
			// user.
			if (SavedProfilesSingleton.instance().contains(user.getUserId()))
			  saveProfileImageView.setSelected(true);
			
			saveProfileImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The state is flipped before the action is derived. For example, an unselected view
          // becomes selected, which gives ACTION_ADD and the "profile saved" toast. The toast
          // appears without waiting for the task's outcome.
          v.setSelected(!v.isSelected());
          final User user = getShownUser();
          final String userId = user.getUserId();
          final int action = v.isSelected() ? SavedProfileTask.ACTION_ADD : SavedProfileTask.ACTION_DELETE;
          final String toastMessage = v.isSelected() ? user.getFirstName() + "'s profile saved" : user.getFirstName() + "'s profile unsaved";
          
          new SavedProfileTask(action, getApplicationContext()).execute(userId);
          
          NotificationUtility.showCustomToast(toastMessage, ViewPictureActivity.this);
        }
      });
			
			ImageView icebreakerImageView = (ImageView) findViewById(R.id.viewpicture_sendicebreaker);
			icebreakerImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(ViewPictureActivity.this, IcebreakerActivity.class);
          // Unlike the compose screen, which receives the whole User, the icebreaker screen
          // receives only the user id.
          intent.putExtra(Settings.USER_ID, getShownUser().getUserId());
          startActivity(intent);
        }
      });

		} else {
		  setActiveButtonLayout(myPhotoButtons);
		  
			ImageView editCaptionImageView = (ImageView) findViewById(R.id.viewpicture_editcaption);
			editCaptionImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The dialog is shown and the timer restarted so the buttons stay visible
						// while the user decides.
						showFreshDialog(EDIT_CAPTION);
						startAnimationSequence();
				}
			});
			
			ImageView makePrimaryImageView = (ImageView) findViewById(R.id.viewpicture_changeprofilepic);
			makePrimaryImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						showFreshDialog(MAKE_PRIMARY);
						startAnimationSequence();
				}
			});
			
			ImageView removePhotoImageView = (ImageView) findViewById(R.id.viewpicture_remove);
			removePhotoImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						showFreshDialog(REMOVE_PHOTO);
						startAnimationSequence();
				}
			});
		}

		AlbumMetaData albumData = user.getAlbumMetaData();
		// Map lookup by photo key. The gallery position is found later through
		// adapter.getPosition, because the adapter's order follows the map's value iteration.
		PhotoData photoData = (PhotoData) albumData.getPhotos().get(photoIndex);

		Button leftButton = (Button) findViewById(R.id.viewpicture_arrow_left);
		setLeftArrowButton(leftButton);
		
		Button rightButton = (Button) findViewById(R.id.viewpicture_arrow_right);
		setRightArrowButton(rightButton);
		
		final Gallery photoGallery = (Gallery) findViewById(R.id.viewpicture_gallery);
		setGallery(photoGallery);
		
		// The adapter gets a new Vector holding the album map's values, so the gallery's order is
		// that map's iteration order.
		GalleryAdapter adapter = new GalleryAdapter(this, albumData.getUserId(), new Vector<PhotoData>(albumData.getPhotos().values()));
		setGalleryAdapter(adapter);
		adapter.setOnVMBudgetExceededListener(new GalleryAdapter.OnVMBudgetExceededListener() {
		  @Override
		  public boolean onVMBudgetExceeded() {
		    // When the adapter reports its memory budget is exceeded, it asks other components to
		    // free memory through a broadcast and returns true.
		    sendBroadcast(new Intent(Settings.FREE_MEMORY));
		    return true;
		  }
		});
		
		photoGallery.setAdapter(adapter);
		photoGallery.setOnItemClickListener(new GalleryOnItemClickListener());
		photoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			  if (isMyProfile()) {
			    // The position is appended to the event name, so selecting position 3 records
			    // "photoviewed3".
			    FlurryTracker.track("myprofile", "photoviewed"+position);
			    
			  } else {
			    FlurryTracker.track("yourprofile", "photoviewed"+position);
			  }
			  
				displayPhotoAttributes();				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
					
		int position = adapter.getPosition(photoData);		
		// Jumps to the starting photo without animation; the next line shows its caption directly.
		photoGallery.setSelection(position, false);
		displayCaption(getCaption(photoData));
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps one position back. At position 0 the index becomes -1 and fails the bounds
				// check, so the selection stays put, but the timer is still restarted.
				int index = photoGallery.getSelectedItemPosition() - 1;
				if (index >= 0 && index < photoGallery.getCount())
					photoGallery.setSelection(index);
				startAnimationSequence();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps one position forward. At the last position the index equals getCount() and
				// is rejected.
				int index = photoGallery.getSelectedItemPosition() + 1;
				if (index >= 0 && index < photoGallery.getCount())
					photoGallery.setSelection(index);
				startAnimationSequence();
			}
		});
		
		photoGallery.requestFocus();
	}
	
	/**
	 * May be called from a background thread, so the adapter change is posted to the UI thread;
	 * the new photo is selected only when addItem reports that it added the photo.
	 */
	public void addPhotoDataToGallery(final PhotoData photoData) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getGalleryAdapter().addItem(photoData)) {
					int position = getGalleryAdapter().getPosition(photoData);		
					getGallery().setSelection(position, false);
				}
			}
		});
	}
	
	private void displayPhotoAttributes() {
	  // Preloads bitmaps around the newly selected position before the caption and arrows are
	  // updated.
	  getGalleryAdapter().preloadBitmaps(getGallery().getSelectedItemPosition());
		PhotoData photoData = (PhotoData) getGallery().getSelectedItem();
		displayCaption(getCaption(photoData));
		updateGalleryArrows();
	}
	
	private void updateGalleryArrows() {
		int position = getGallery().getSelectedItemPosition();
		// Arrows are hidden at the ends. With a single photo, position 0 is both first and last,
		// so both arrows become invisible.
		getLeftArrowButton().setVisibility((position == 0) ? View.INVISIBLE : View.VISIBLE );
		getRightArrowButton().setVisibility((position == getGallery().getCount() - 1) ? View.INVISIBLE : View.VISIBLE);
		startAnimationSequence();
	}
	
	/**
	 * The owner sees their own caption, or the fixed "Caption rejected" marker when moderation
	 * refused it. Other users see only the approved caption.
	 */
	private String getCaption(PhotoData photoData) {
	  String caption = "";
	  if (isMyProfile()) {
	    if (photoData.isCaptionRejected()) {
	      caption = "Caption rejected";
        
	    } else {
	      caption = photoData.getCaption();
	    }
	    
	  } else {
	    caption = photoData.getApprovedCaption();
	  }
	  
	  return caption;
	}
	
	private void displayCaption(String captionStr) {
		TextView caption = (TextView) findViewById(R.id.viewpicture_caption_text);
		// The font is loaded from assets on every call.
		caption.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/desyrel.ttf"));
		// The colour is reset to white each time because the same TextView is reused; without
		// this, the red from a rejected caption would carry over to the next photo.
		caption.setTextColor(getResources().getColor(R.color.white));
		
		if (!Text.isNullOrWhiteSpace(captionStr)) {
		  // The marker text is matched without regard to case, so it must stay in step with
		  // getCaption; an owner's caption that reads the same is also shown in red.
		  if (captionStr.equalsIgnoreCase("Caption rejected")) {
        caption.setTextColor(getResources().getColor(R.color.pure_red));				
		  }
		  
			caption.setText(captionStr);
			caption.setVisibility(View.VISIBLE);
			
		} else {
			// A null or whitespace-only caption hides the text view entirely.
			caption.setVisibility(View.GONE);
		}
	}
	
	private void fadeOut(final View view) {
		// Only visible views are faded. At the end of the 500 ms alpha animation the view becomes
		// INVISIBLE rather than GONE, so the layout does not shift.
		if (view.getVisibility() == View.VISIBLE) {
			//fade
			Animation anim = new AlphaAnimation(1,0);
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.INVISIBLE);
				}
			});
			view.startAnimation(anim);
		}
	}
	
	@Override
	public void onClick(View v) {
		startAnimationSequence();
	}
	
	/**
	 * A new dialog is built on every call rather than reused, so the caption dialog always starts
	 * from the currently selected photo.
	 */
	protected void showFreshDialog(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = null;
				switch (id) {
				case EDIT_CAPTION:					
					dialog = createEditCaptionAlertDialog();
					break;
					
				case MAKE_PRIMARY:
					dialog = createMakePrimaryAlertDialog();
					break;
					
				case REMOVE_PHOTO:
					dialog = createRemovePhotoDialog();
					break;
				}
				
				dialog.show();
			}
		});
		
		
	}
	
	private Dialog createRemovePhotoDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Remove");
		builder.setMessage("Are you sure you want to remove this photo?");
		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhotoData photoData = (PhotoData) getGallery().getSelectedItem();
				// When the primary photo is deleted, the persisted session user's primary photo is
				// cleared before the delete request is sent.
				if (photoData.isPrimaryPhoto()) {
					User user = UserStore.instance().loadSessionUser(ViewPictureActivity.this);
					user.setPrimaryPhoto(null);
					UserStore.instance().persistSessionUser(user, getApplicationContext());
				}
				getGalleryAdapter().setRefreshNeeded(true);
				removePhoto(photoData);
			}
		});
		builder.setNegativeButton("Cancel", null);

		return builder.create();
	}
	
	protected void removePhoto(final PhotoData photoData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network delete runs off the UI thread. The photo counts as removed when no
				// album comes back or the returned album no longer has this photo's key.
				AlbumMetaData albumData = ImageService.instance().deletePhoto(photoData.getIndex(), ViewPictureActivity.this).getAlbumMetaData();
				if (albumData == null || !albumData.getPhotos().containsKey(photoData.getIndex())) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// If the last photo is selected, the selection first moves back one,
							// so it stays within range once the item is removed. For example, with
							// three photos at position 2, position 1 is selected before the
							// removal.
							if (getGallery().getSelectedItemPosition() == getGallery().getCount() - 1)
								getGallery().setSelection(getGallery().getSelectedItemPosition() - 1, false);
							getGalleryAdapter().removeItem(photoData);
							// Removing the only remaining photo closes the screen.
							if (getGallery().getCount() == 0) {
								finish();
							} else {
								displayPhotoAttributes();
							}
						}
					});
				}
			}
		}).start();
	}
	
	private Dialog createMakePrimaryAlertDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Make Primary");
		builder.setMessage("Make this your primary photo?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhotoData photoData = (PhotoData) getGallery().getSelectedItem();
				makePrimary(photoData);
			}
		});
		builder.setNegativeButton("No", null);

		return builder.create();
	}
	
	protected void makePrimary(final PhotoData photoData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The primary-photo request runs on a background thread. Only a rejection is
				// reported, as a toast; success changes nothing on screen.
				AlbumMetaDataResponse albumMetaDataReponse = ImageService.instance().setPrimary(true, photoData.getIndex(), ViewPictureActivity.this);
				AlbumMetaData albumData = albumMetaDataReponse.getAlbumMetaData();
				if (albumData != null) {
					// Looks up the updated photo by key in the returned album and treats any
					// primary-approval value other than "approved" (case ignored) as a rejection.
					boolean photoRejected = !((PhotoData) albumData.getPhotos().get(photoData.getIndex())).getPrimaryApproval().equalsIgnoreCase("approved");
					
					if (photoRejected) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ViewPictureActivity.this, "Photo has been rejected as primary.", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		}).start();
	}
	
	private Dialog createEditCaptionAlertDialog() {
		final PhotoData photoData = (PhotoData) getGallery().getSelectedItem();
		final EditText captionEditText = new EditText(this);
		// The input box is at least four lines high, with text anchored at the top left.
		captionEditText.setMinLines(4);
		captionEditText.setGravity(Gravity.TOP | Gravity.LEFT);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Edit Caption");
		builder.setView(captionEditText);
		
		// A rejected caption is not copied into the edit box, so the owner starts from an empty
		// field.
		if (!photoData.isCaptionRejected())
		  captionEditText.setText(photoData.getCaption());
		
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The photo key and entered text are captured on the UI thread before the
				// background thread starts, so clearing the field on the next step does not affect
				// what is sent.
				final int photoIndex = photoData.getIndex();
				final String caption = captionEditText.getText().toString();
				captionEditText.setText("");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						AlbumMetaDataResponse albumMetaDataReponse = ImageService.instance().setCaption(caption, photoIndex, ViewPictureActivity.this);
						AlbumMetaData albumData = albumMetaDataReponse.getAlbumMetaData();
						// The local PhotoData and the display are updated only when the server
						// returns an album. The raw entered text is shown directly, bypassing
						// getCaption.
						if (albumData != null) {
							albumData.getPhotos();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getGalleryAdapter().setRefreshNeeded(true);
									photoData.setCaption(caption);
									displayCaption(caption);
								}
							});
						}
					}
				}).start();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		return builder.create();
	}

	private void startAnimationSequence() {
		// Cancels the pending fade so that only the most recent call's timer fires.
		if (getTimerTask() != null) getTimerTask().cancel();
		
		int position = getGallery().getSelectedItemPosition();
		// The arrow flags are computed when the timer is scheduled, so an arrow hidden at an end
		// of the gallery is neither shown again nor faded.
		final boolean showLeftArrow = (position != 0);
		final boolean showRightArrow = (position != getGallery().getCount() - 1);
		
		setTimerTask(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fadeOut(getActiveButtonLayout());
						if (showLeftArrow) fadeOut(getLeftArrowButton());
						if (showRightArrow) fadeOut(getRightArrowButton());
					}
				});
			}
		});
		
		getActiveButtonLayout().setVisibility(View.VISIBLE);
		if (showLeftArrow) getLeftArrowButton().setVisibility(View.VISIBLE);
		if (showRightArrow) getRightArrowButton().setVisibility(View.VISIBLE);
		// After 2500 ms the timer hops to the UI thread to fade the button row and any shown
		// arrows.
		Timers.schedule(getTimerTask(), 2500);
	}
	
	/**
	 * A Gallery subclass that only passes its three constructors through to Gallery.
	 */
	public class MyGallery extends Gallery {

		public MyGallery(Context context) {
			super(context);
		}

		public MyGallery(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyGallery(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
	}
	
	public class GalleryOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Tapping a photo toggles nothing; it only restarts the fade timer.
			startAnimationSequence();
		}
		
	}
		 
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
		  //Prevent Dupes
		  menu.clear();
		  
		  if (isMyProfile()) {
		    menu.add(Menu.NONE, MENU_ITEM_1 , Menu.NONE, "Upload Photo").setIcon(R.drawable.add_photo_icon);

		  } else {
		    menu.add(Menu.NONE, MENU_ITEM_2 , Menu.NONE, "Home").setIcon(R.drawable.homepage_icon);
		  }
		  menu.add(Menu.NONE, MENU_ITEM_3, Menu.NONE, "Profile").setIcon(R.drawable.view_profile_icon);
      menu.add(Menu.NONE, MENU_ITEM_4 , Menu.NONE, "View Photos").setIcon(R.drawable.view_all_photos_icon);
      
      return super.onPrepareOptionsMenu(menu);
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		  // Every item handled here returns true; only unknown ids fall through to the superclass.
		  boolean superCallShouldOccur = false, opened = true;
		  
	    switch (item.getItemId()) {
	      case MENU_ITEM_1:
	        runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The upload dialog's result comes back through onActivityResult to
              // PhotoResultHandler.
              PhotoDialog.show(ViewPictureActivity.this);
            }
          });
	        break;
	        
	      case MENU_ITEM_2:
	        Intent intent = new Intent(this, HomeActivity.class);
	        // CLEAR_TOP reuses an existing HomeActivity and removes the activities above it, and
	        // this screen also finishes itself.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        finish();
	        break;
	      case MENU_ITEM_3:
	        // When the user cannot be viewed, the item is still consumed but does nothing.
	        if (getShownUser().canBeViewed()) {
	          Intent profileIntent = new Intent(this, ProfileActivity.class);
	          profileIntent.putExtra(Settings.SHOW_PROFILE_BAR, false);
	          profileIntent.putExtra(Settings.USER_ID, getShownUser().getUserId());
	          startActivity(profileIntent);
	        }
	        break;
	      case MENU_ITEM_4:
	        // Finishing this screen returns to whatever screen launched it.
	        finish();
	        break;
	        
	      default:
	        superCallShouldOccur = true;
	        break;
	    }
	    
	    if (superCallShouldOccur) {
	      return super.onOptionsItemSelected(item);
	      
	    } else {
	      return opened;
	    }
	  }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Every result is passed to PhotoResultHandler, and the superclass is not called.
	  PhotoResultHandler.handleActivityResult(this, requestCode, resultCode, data);
	}
	
	private void setTimerTask(TimerTask timerTask) {
		this.timerTask = timerTask;
	}

	private TimerTask getTimerTask() {
		return timerTask;
	}

	public void setActiveButtonLayout(View activeButtonLayout) {
		this.activeButtonLayout = activeButtonLayout;
	}

	public View getActiveButtonLayout() {
		return activeButtonLayout;
	}

	public void setGalleryAdapter(GalleryAdapter galleryAdapter) {
		this.galleryAdapter = galleryAdapter;
	}

	public GalleryAdapter getGalleryAdapter() {
		return galleryAdapter;
	}

	public void setMyProfile(boolean isMyProfile) {
		this.isMyProfile = isMyProfile;
	}

	public boolean isMyProfile() {
		return isMyProfile;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getShownUser() {
		return user;
	}
	
	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}
	
	public Gallery getGallery() {
		return gallery;
	}

	@SuppressWarnings("unused")
  private void setPhotoDialog(PhotoDialog photoDialog) {
    this.photoDialog = photoDialog;
  }

  @SuppressWarnings("unused")
  private PhotoDialog getPhotoDialog() {
    return photoDialog;
  }

  public void setLeftArrowButton(Button leftArrowButton) {
		this.leftArrowButton = leftArrowButton;
	}

	public Button getLeftArrowButton() {
		return leftArrowButton;
	}

	public void setRightArrowButton(Button rightArrowButton) {
		this.rightArrowButton = rightArrowButton;
	}

	public Button getRightArrowButton() {
		return rightArrowButton;
	}
}
