/*
 * Shows one member's profile: either the session user's own, which is editable, or another
 * member's, which is fetched by id on a background thread. The shown user, the search id list with
 * its position, and the own-profile flag together decide which views, listeners and menu entries
 * appear. Each load goes through reloadActivity, which stores the user, fills the views and then
 * rewires the controls, so every view reads the user set just before it. The previous and next
 * buttons and swipe gestures move through the ids. At the end of the list more ids are requested
 * from SearchDataHandler, and a registered broadcast receiver appends them and moves on. Likes,
 * nudges, saves and hides are sent on worker threads, and their results are posted back with
 * runOnUiThread.
 */
package com.solnoza.android.ui.profile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.comm.Message;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.search.SearchResult;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.model.user.OpenQuestion;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.NoContentResponse;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.communication.CommunicationService;
import com.solnoza.android.service.user.ImageFieldsHelper;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.SearchDataHandler;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.comm.ComposeMessageActivity;
import com.solnoza.android.ui.comm.IcebreakerActivity;
import com.solnoza.android.ui.comm.MailboxActivity;
import com.solnoza.android.ui.profile.editprofile.EditAboutMeActivity;
import com.solnoza.android.ui.profile.editprofile.EditAppearanceActivity;
import com.solnoza.android.ui.profile.editprofile.EditBackgroundActivity;
import com.solnoza.android.ui.profile.editprofile.EditGetToKnowMeActivity;
import com.solnoza.android.ui.profile.editprofile.EditInMyOwnWordsActivity;
import com.solnoza.android.ui.profile.editprofile.EditLifestyleActivity;
import com.solnoza.android.ui.profile.editprofile.EditPersonalityActivity;
import com.solnoza.android.ui.profile.editprofile.EditProfileActivity;
import com.solnoza.android.ui.profile.editprofile.EditTellMeActivity;
import com.solnoza.android.utilities.DateUtility;
import com.solnoza.android.utilities.ImageUtility;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.utilities.PhotoResultHandler;
import com.solnoza.android.utilities.PhotoTask;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.utilities.SavedProfileTask;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.dialogs.PhotoDialog;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.SolnozaProgressBar;
import com.solnoza.android.widgets.views.ProfileTableLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity behind the profile screen; the intent's USER_ID and search extras set it up in
 * onCreate, and onPause and onResume refresh it.
 */
public class ProfileActivity extends SolnozaContentActivity {

    private static final Logger log = LoggerFactory.getLogger(ProfileActivity.class);
    
    /**
     * Request code passed to startActivityForResult when composing an answer to an about-me
     * question; onActivityResult matches it to mark that question's arrow, and sends any other
     * request code to PhotoResultHandler.
     */
    public static final int ANSWER_QUESTION_REQUEST = 1;
    private ActionBarView actionBarView;
    /**
     * Number of search results asked for in each loadMoreResults call made from loadNextUser.
     */
    private static final int ROWS = 8;
    /**
     * Option menu ids: onPrepareOptionsMenu adds the first three only on the user's own profile
     * and the last two only for another loaded member, and onOptionsItemSelected dispatches on all
     * seven.
     */
    private final int MENU_ITEM_1 = 700;
    private final int MENU_ITEM_2 = 701;
    private final int MENU_ITEM_3 = 702;
    private final int MENU_ITEM_4 = 703;
    private final int MENU_ITEM_5 = 704;
    private final int MENU_ITEM_6 = 705;
    private final int MENU_ITEM_7 = 706;
    /**
     * Set in onPause so the next onResume fetches or redraws the shown user; onResume clears it
     * whether or not the reload could run.
     */
    private boolean reloadUserInfo;
    /**
     * The about-me row whose compose screen was opened last; onActivityResult reads it to select
     * that row's arrow. Only one row is held, so a second tap before a result arrives replaces the
     * first.
     */
    private View answeredAboutMeQuestionView;

    /**
     * The member being shown; it stays null until a load succeeds, and most handlers read it
     * through getShownUser.
     */
    private User user;
    
    private PhotoDialog photoDialog;
    private String photoPath;
    /**
     * From the LOAD_MORE extra, true by default; decides whether reaching the last loaded id may
     * fetch another page of results.
     */
    private boolean loadMore;
    /**
     * Ids of the search results being browsed; null when the activity was opened for a single
     * user, in which case the navigation methods do nothing. SearchResponseBroadcastReceiver
     * appends to this list.
     */
    private ArrayList<String> userIds;
    /**
     * Index into userIds of the shown user; loadUser updates it only after a member loads and can
     * be viewed.
     */
    private int position;
    private GestureLibrary library;
    /**
     * Must match the gesture names stored in the raw gestures resource;
     * OnSwipeGesturePerformedListener compares them ignoring case.
     */
    private static String GESTURE_LEFT_TO_RIGHT = "Left-to-Right";
    private static String GESTURE_RIGHT_TO_LEFT = "Right-to-Left";
    /**
     * From the SHOW_PROFILE_BAR extra, true by default; together with not being the own profile,
     * it turns on the search top bar and swipe navigation.
     */
    private boolean showProfileBar;
    private boolean isMyProfile;
    // Determines if current user will use pictures for high resolution
    // devices. This is determined by a utility method.
    private boolean isHiRes = true;

    /**
     * Receivers registered in onCreate and unregistered in onDestroy; a pair added after
     * onCreate's registration loop would never be registered.
     */
    private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();

    @Override
    protected void onDestroy() {
        // Every receiver that onCreate registered is unregistered here, so search broadcasts no
        // longer reach the finished activity.
        super.onDestroy();

        for (RecieverFilterPair pair : getReceivers()) {
            unregisterReceiver(pair.getBroadcastReceiver());
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.profile_activity);
        
        // Decided before any user loads, so populateViewsWithUser asks for MEDIUM photos on
        // high-density screens and THUMB photos elsewhere.
        setHiRes(ImageUtility.dertermineIsHiDPI(getApplicationContext()));
        
        // Loaded before loadExtrasAndInitialize, which attaches the swipe listener that reads this
        // library through getLibrary.
        GestureLibrary library = GestureLibraries.fromRawResource(this, R.raw.gestures);
        library.load();
        setLibrary(library);
        // Must be stored before loadExtrasAndInitialize, because loadUser calls
        // getActionBarView().showProgress() straight away.
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.profile_action_bar);
        setActionBarView(actionBarView);
        
        loadExtrasAndInitialize();
        
        // The receiver goes into the same list that onDestroy walks, so it is unregistered there
        // as well.
        getReceivers().add(new RecieverFilterPair(new SearchResponseBroadcastReceiver(),
                new IntentFilter(Settings.ACTION_SEARCH_RESPONSE)));
        
        for (RecieverFilterPair pair : getReceivers()) {
            registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen, for example to an edit activity or the compose screen, forces a
        // refresh when the user comes back.
        reloadUserInfo = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // For the own profile, the stored session user is compared with the shown copy; when an
        // edit screen has changed the store, the shown copy is replaced and a redraw is forced.
        if( isMyProfile() ) {
            User freshUser = UserStore.instance().loadSessionUser(this);
            if( !getShownUser().equals( freshUser ) ) {
                // the stored session user has been updated.
                setUser( freshUser );
                reloadUserInfo = true;
            }
        }
        if (reloadUserInfo) {
            // The reload runs only with a network and a loaded user: the own profile is redrawn
            // from the local copy, while another member is fetched again by id. Without a network
            // the flag is still cleared, so no retry happens until the next pause.
            if (AbstractBaseService.isNetworkAvailable(getApplicationContext()) && getShownUser() != null) {
                if (isMyProfile()) {
                    reloadActivity(getShownUser());
                } else {
                    loadUser(getShownUser().getUserId());
                }
            }
            reloadUserInfo = false;
        }
        
        // The action bar counts are refreshed on every resume, whether or not the profile was
        // reloaded.
        runOnUiThread( new Runnable() {
            public void run() {
                getActionBarView().setCounts();                
            }
        });
    }

    /**
     * Reads the intent extras and starts the first load. The no-network retry button also calls it
     * again while no user is loaded, and each call adds another gesture listener and new button
     * listeners.
     */
    private void loadExtrasAndInitialize() {
        GestureOverlayView gestureView = (GestureOverlayView) findViewById(R.id.profile_gestures);
        gestureView.addOnGesturePerformedListener(new OnSwipeGesturePerformedListener());
        
        Intent intent = getIntent();
        setShowProfileBar(intent.getBooleanExtra(Settings.SHOW_PROFILE_BAR, true));
        // The own profile is detected by comparing this id with the session user id; without a
        // USER_ID extra nothing loads and the user stays null.
        String userId = intent.getStringExtra(Settings.USER_ID);
        ArrayList<String> loadedIdsList = intent.getStringArrayListExtra(Settings.SEARCH_RESULT_IDS);
        
        if( userId != null ) {
            setMyProfile( userId.equals(SessionPreferenceService.getSessionUserId(this)) );
            if( isMyProfile() ) {
                // The own profile comes from UserStore with no network call, while another member
                // is fetched by loadUser(String), which leaves position untouched.
                reloadActivity( UserStore.instance().loadSessionUser(this) );
            }
            else {
                loadUser(userId);
            }
        }
        // Search browsing is turned on only when an id list was passed; the index defaults to 0
        // and LOAD_MORE defaults to true.
        if (loadedIdsList != null) {
            setLoadMore(intent.getBooleanExtra(Settings.LOAD_MORE, true));
            setPosition(intent.getIntExtra(Settings.CURRENT_USER_INDEX, 0));
            setUserIds(loadedIdsList);
        }
        // With no user loaded yet, initialization is rerun from the intent. Otherwise the user at
        // the stored search position is fetched again, or the shown user when there is no id list.
        Button noNetworkButton = (Button) findViewById(R.id.no_network_button);
        noNetworkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getShownUser() == null) {
                    loadExtrasAndInitialize();
                } else if (getUserIds() == null) {
                    loadUser(getShownUser().getUserId());
                } else {
                    loadUser(getPosition());
                }
            }
        });
        Button noProfileButton = (Button) findViewById(R.id.no_profile_button);
        // The no-profile layout is shown when the service answers 404, and its button simply
        // closes the screen.
        noProfileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs after every reloadActivity, so visibility, selection states and listeners follow the
     * member just loaded; each run installs fresh listeners over the earlier ones.
     */
    private void initializeViews() {
        RelativeLayout searchTopBarLayout = (RelativeLayout) findViewById(R.id.profile_search_topbar);
        // The search top bar is only ever made visible here, for another member in search mode;
        // nothing in this method hides it again.
        if (isShowProfileBar() && !isMyProfile()) {
            searchTopBarLayout.setVisibility(View.VISIBLE);
        }
        if (!isMyProfile()) {
            FlurryTracker.track("yourprofile", "viewed");

            findViewById(R.id.profile_myprofile_topbar).setVisibility(View.GONE);
            Button previousButton = (Button) findViewById(R.id.profile_previous_button);
            Button nextButton = (Button) findViewById(R.id.profile_next_button);
            previousButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadPreviousUser();
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadNextUser(true);
                }
            });
            // For example, position 0 disables previous, and with 5 ids, loadMore false and
            // position 4, next is disabled; setSearchButtonVisibility checks both again after each
            // move.
            if (getPosition() == 0) {
                previousButton.setEnabled(false);
            }
            if (!isLoadMore() && getUserIds() != null && getPosition() >= getUserIds().size() - 1) {
                nextButton.setEnabled(false);
            }

            Button aboutMeLikeButton = (Button) findViewById(R.id.profile_aboutme_like);
            aboutMeLikeButton.setVisibility(View.VISIBLE);
            // A key counts as liked when the user's likes map holds a non-empty value for it; the
            // selected state draws the button as already liked.
            if (!Text.isNull(checkIfLiked("like/aboutMe"))) {
                aboutMeLikeButton.setSelected(true);
            } else {
                aboutMeLikeButton.setSelected(false);
            }
            // OnLikeClickListener sends a like only while the button is unselected, so an already
            // liked section does nothing when tapped.
            aboutMeLikeButton.setOnClickListener( new OnLikeClickListener( "like/aboutMe" ) );

            Button saveProfileButton = (Button) findViewById(R.id.profile_save_button);
            saveProfileButton.setVisibility(View.VISIBLE);
            saveProfileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The selection is toggled before the action is chosen, so the new state
                    // decides it: add when now saved, delete when now unsaved.
                    v.setSelected(!v.isSelected());
                    String userId = getShownUser().getUserId();
                    int action;
                    if (v.isSelected()) {
                        action = SavedProfileTask.ACTION_ADD;
                    } else {
                        action = SavedProfileTask.ACTION_DELETE;
                    }
                    String s = null;
                    if( v.isSelected() ) {
                        s =  getShownUser().getFirstName() + "'s profile saved";
                    }
                    else {
                        s =  getShownUser().getFirstName() + "'s profile unsaved";
                    }
                    new SavedProfileTask(action, getApplicationContext()).execute(new String[] {userId});
                    NotificationUtility.showCustomToast( s, ProfileActivity.this );
                }
            });
            // The save toggle starts from the loaded member's saved flag, so it needs a non-null
            // user, which the callers of reloadActivity provide for other members.
            saveProfileButton.setSelected(user.isSaved());

            RelativeLayout ctaBar = (RelativeLayout) findViewById(R.id.profile_ctabar);
            ctaBar.setVisibility(View.VISIBLE);

            // Opens the mailbox for conversations with this member, passing the member's id and
            // first name.
            Button conversationPastButton = (Button) findViewById(R.id.convsersation_past_button);
            conversationPastButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ProfileActivity.this, MailboxActivity.class);
                    intent.putExtra(Settings.USER_ID, getShownUser().getUserId());
                    intent.putExtra(Settings.USER_NAME, getShownUser().getFirstName());
                    startActivity(intent);
                }
            });
            // The whole shown user is passed as the recipient extra to the compose screen.
            Button sendEmailButton = (Button) findViewById(R.id.profile_sendemail_button);
            sendEmailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	Intent intent = new Intent(ProfileActivity.this,ComposeMessageActivity.class);
                	intent.putExtra(Settings.COMPOSE_RECIPIENT,getShownUser());
                	startActivity(intent);
                }
            });
            Button sendIcebreakerButton = (Button) findViewById(R.id.profile_sendicebreaker_button);
            sendIcebreakerButton.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v){
            		// The eligible date string is parsed by DateUtility.getHumanDate; when it
            		// gives null, the send time is set one second in the past, so the member is
            		// treated as eligible and the icebreaker screen opens.
            		String canSendDate = getShownUser().getIcebreakerEligibleDate();
            		Date date = DateUtility.getHumanDate(canSendDate);
            		long currentTime = System.currentTimeMillis();
            		long canSendTime;
            		if (date != null)
            			canSendTime = date.getTime();
            		else 
            			canSendTime = currentTime-1000;
            		
            		// The icebreaker screen opens once the eligible date has passed; a date still
            		// ahead shows the not-eligible dialog.
            		if(canSendTime < currentTime){
		            	Intent intent = new Intent(ProfileActivity.this,IcebreakerActivity.class);
		            	intent.putExtra(Settings.USER_ID,getShownUser().getUserId());
		            	startActivity(intent);
            		} else{
            			AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
            			builder.setMessage("You are not eligible to send another Icebreaker to " 
        				+ getShownUser().getFirstName() + " at this time.")
        			    		.setTitle("Sorry....")
        			    		.setCancelable(false)
        			    		.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        			    		{
        			    			public void onClick(DialogInterface dialog, int id) 
        			    			{
        			    				dialog.dismiss();
        			    			}
        			    		});
        	           		
        	           	runOnUiThread(new Runnable() {
        	           		public void run() {
        	           			AlertDialog alert = builder.create();
        	           			alert.show();
        	           		}
        	           	});
            		}           	}
            });

            // When viewing someone else, every section's edit control is hidden.
            findViewById(R.id.profile_edit_aboutme).setVisibility(View.GONE);
            findViewById(R.id.profile_edit_aboutyou).setVisibility(View.GONE);
            findViewById(R.id.profile_edit_appearance).setVisibility(View.GONE);
            findViewById(R.id.profile_edit_background).setVisibility(View.GONE);
            findViewById(R.id.profile_edit_gettoknowme).setVisibility(View.GONE);
            findViewById(R.id.profile_edit_lifestyle).setVisibility(View.GONE);
            findViewById(R.id.profile_edit_myownwords).setVisibility(View.GONE);
            findViewById(R.id.profile_edit_personality).setVisibility(View.GONE);
        } else {
            // On the own profile, each section's edit control opens its editor through
            // StartActivityClickListener, with no extras.
            FlurryTracker.track("myprofile", "myprofile");

            findViewById(R.id.profile_editprofile).setOnClickListener(
                    new StartActivityClickListener(EditProfileActivity.class));
            findViewById(R.id.profile_edit_aboutme).setOnClickListener(
                    new StartActivityClickListener(EditAboutMeActivity.class));
            findViewById(R.id.profile_edit_aboutyou).setOnClickListener(
                    new StartActivityClickListener(EditTellMeActivity.class));
            findViewById(R.id.profile_edit_appearance).setOnClickListener(
                    new StartActivityClickListener(EditAppearanceActivity.class));
            findViewById(R.id.profile_edit_background).setOnClickListener(
                    new StartActivityClickListener(EditBackgroundActivity.class));
            findViewById(R.id.profile_edit_gettoknowme).setOnClickListener(
                    new StartActivityClickListener(EditGetToKnowMeActivity.class));
            findViewById(R.id.profile_edit_lifestyle).setOnClickListener(
                    new StartActivityClickListener(EditLifestyleActivity.class));
            findViewById(R.id.profile_edit_myownwords).setOnClickListener(
                    new StartActivityClickListener(EditInMyOwnWordsActivity.class));
            findViewById(R.id.profile_edit_personality).setOnClickListener(
                    new StartActivityClickListener(EditPersonalityActivity.class));
        }
    }

    /**
     * Needs a non-null userIds, and callers use it only in search mode. For example, with 8 ids at
     * index 7, loadMore true and more results still on the server, next stays enabled so that
     * tapping it fetches the next page.
     */
    public void setSearchButtonVisibility() {
        Button previousButton = (Button) findViewById(R.id.profile_previous_button);
        Button nextButton = (Button) findViewById(R.id.profile_next_button);
        int index = getPosition();
        int size = getUserIds().size();
        // Next is disabled at the last loaded id when no more results may be fetched or the search
        // handler reports all results loaded. Previous is enabled for any index above
        // 0.
        if (index >= size - 1 && (!isLoadMore() || SearchDataHandler.instance().isAllResultsLoaded())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        if (index > 0) {
            previousButton.setEnabled(true);
        } else {
            previousButton.setEnabled(false);
        }
    }

    public void loadNextUser(boolean loadMoreResults) {
        // Moves within the ids already loaded first. Only at the last id does it fall back to
        // fetching more, and only when loadMoreResults is set and more results may be fetched.
        if (getUserIds() == null) {
            return;
        }
        // For example, at position 2 of 8 this shows index 3; at position 7 of 8 it goes on to the
        // fetch branch.
        if (getPosition() < getUserIds().size() - 1) {
            showNewUser(getPosition() + 1);
        } else if (loadMoreResults && isLoadMore() && !SearchDataHandler.instance().isAllResultsLoaded()) {
            // The profile is hidden and the progress bar shown while another page is fetched; when
            // a search response broadcast arrives, SearchResponseBroadcastReceiver appends the ids
            // and calls loadNextUser(false).
            findViewById(R.id.profile_profilelayout).setVisibility(View.GONE);
            findViewById(R.id.profile_progressbar).setVisibility(View.VISIBLE);
            SearchDataHandler.instance().loadMoreResults(getComponentName().getShortClassName(), ROWS, null, this);
        } else {
            // With nothing more to fetch, the profile and progress visibility are restored, which
            // also undoes the hiding done when a fetch started.
            findViewById(R.id.profile_profilelayout).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_progressbar).setVisibility(View.GONE);
        }
    }

    /**
     * At index 0 this does nothing; otherwise it loads the entry before the current one, and the
     * position changes only once that load succeeds.
     */
    public void loadPreviousUser() {
        if (getPosition() > 0) {
            showNewUser(getPosition() - 1);
        }
    }

    private void showNewUser(int position) {
        loadUser(position);
    }

    /**
     * Looks up the id at the index and passes the index along, so a successful load also moves the
     * position and updates the search buttons.
     */
    private void loadUser(int position) {
        loadUser(getUserIds().get(position), position);
    }

    /**
     * Index -1 marks a load from outside the search list, so the position and the navigation
     * buttons are left as they are.
     */
    private void loadUser(String userId) {
        loadUser(userId, -1);
    }

    /**
     * The progress bar is shown and the content hidden on the calling thread, the member is
     * fetched on a new thread, and the result is applied through runOnUiThread. The finally block
     * hides the progress even when the fetch throws.
     */
    private void loadUser(final String userId, final int position) {
        final SolnozaProgressBar progressBar = (SolnozaProgressBar) findViewById(R.id.profile_progressbar);
        final ScrollView profileLayout = (ScrollView) findViewById(R.id.profile_profilelayout);
        final LinearLayout noNetworkLayout = (LinearLayout) findViewById(R.id.no_network_layout);

        getActionBarView().showProgress();
        progressBar.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        profileLayout.setVisibility(View.GONE);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The runnable handed to the service swaps the profile for the no-network
                    // layout; the retry button in that layout calls loadUser again.
                    final User user = getUserFromServiceById(userId, new Runnable() {
                        public void run() {
                            profileLayout.setVisibility(View.GONE);
                            noNetworkLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // A null user (a 404 answer or a failed fetch) or one that cannot be
                            // viewed leaves the profile hidden; for a 404, getUserFromServiceById
                            // has already shown the no-profile layout.
                            if (user != null && user.canBeViewed()) {
                                profileLayout.setVisibility(View.VISIBLE);
                                // The position and buttons are updated before reloadActivity, so
                                // initializeViews judges the previous and next buttons by the new
                                // index.
                                if (position != -1) {
                                    setPosition(position);
                                    setSearchButtonVisibility();
                                }
                                reloadActivity(user);
                            } else {
                                profileLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                }
                finally {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            getActionBarView().hideProgress();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Scrolls to the top, stores the user, fills the views when the user is present, and then
     * always rewires the controls. initializeViews reads the user for another member, so it needs
     * a non-null one.
     */
    protected void reloadActivity(User nextUser) {
        ((ScrollView) findViewById(R.id.profile_profilelayout)).fullScroll(View.FOCUS_UP);
        setUser(nextUser);
        if (nextUser != null) {
            populateViewsWithUser();
        }
        initializeViews();
    }

    /**
     * Reads the user through getShownUser, so it has to run after setUser; it also clears the
     * progress bar that loadUser showed.
     */
    private void populateViewsWithUser() {
        User user = getShownUser();
        findViewById(R.id.profile_progressbar).setVisibility(View.GONE);
        findViewById(R.id.profile_profilelayout).setVisibility(View.VISIBLE);
        final ImageView pictureView = (ImageView) findViewById(R.id.profile_picture);
        // A placeholder is chosen by gender until the photo task returns a bitmap.
        if (user.isMale(this)) {
            pictureView.setImageDrawable(getResources().getDrawable(R.drawable.man_profile));
        } else {
            pictureView.setImageDrawable(getResources().getDrawable(R.drawable.woman_profile));
        }

        final ImageView nudgeTextPicture = (ImageView) findViewById(R.id.nudge_text_picture);
        final PhotoData primaryPhoto = user.getPrimaryPhoto();
        if (primaryPhoto != null) {

            ImageTypeEnum imageSize = ImageTypeEnum.MEDIUM;
            if (!isHiRes()) {
                imageSize = ImageTypeEnum.THUMB;
            }

            // When the task returns a bitmap, it replaces the placeholder, and a tap opens
            // CorkboardActivity with the shown user; a null result keeps the placeholder without a
            // click handler.
            new PhotoTask(this, user.getUserId(), false) {
                @Override
                protected void onPostExecute(Bitmap result) {

                    super.onPostExecute(result);
                    if (result != null) {
                        pictureView.setImageBitmap(result);
                        pictureView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(ProfileActivity.this, CorkboardActivity.class);
                                intent.putExtra(Settings.USER, getShownUser());
                                startActivity(intent);
                            }
                        });
                    }
                }
            }.execute(new PhotoTaskParams(primaryPhoto, imageSize));

            // A member with a primary photo never shows the nudge prompt.
            nudgeTextPicture.setVisibility(View.GONE);
        }
        else {
            // The nudge prompt appears only when the member has no photos at all, not merely no
            // primary photo.
            if( getShownUser().getPhotosCount() == 0 ) {
                // determine if we nudged this user in the last 30 days for a picture.
                long daysDiff = 31L;

                if( getShownUser().getNudgeDate() != null ) {
                    // Elapsed milliseconds divided by 86,400,000 gives whole days, rounded down; a
                    // nudge 30.9 days ago gives 30, which is not above 30, so it still counts as
                    // nudged.
                    daysDiff = ( System.currentTimeMillis() - getShownUser().getNudgeDate().getTime() ) / ( 1000L * 60L * 60L * 24L );
                }

                // For example, 45 days gives the active nudge prompt with a click handler, while
                // 10 days shows the already-nudged image and no handler.
                if( daysDiff > 30L ) {
                    showNudged( false );

                    // has not nudged this user in the last 30 days
                    nudgeTextPicture.setOnClickListener( new View.OnClickListener() {
                        public void onClick( View v ) {
                            // The prompt is selected before the send starts, so further taps are
                            // ignored while it runs; on failure the selection is cleared so the
                            // user can try again.
                            if( !v.isSelected() ) {
                                v.setSelected( true );
                                new Thread(new Runnable() {
                                    public void run() {
                                        boolean success = false;
                                        try {
                                            Message message = Message.createNudgeMessage( getShownUser().getUserId(), ProfileActivity.this );
                                            NoContentResponse response = CommunicationService.instance() .sendMessage(message, ProfileActivity.this);
                                            if( response != null && response.isSuccess() ) {
                                                success = true;

                                                runOnUiThread( new Runnable() {
                                                    public void run() {
                                                        showNudged( true );
                                                        NotificationUtility.showCustomToast("You nudged "+getShownUser().getFirstName()+" for a photo", ProfileActivity.this);
                                                    }
                                                });
                                            }
                                        }
                                        finally {
                                            // The finally block also catches the case where
                                            // creating or sending the message threw before success
                                            // was set, and shows the retry dialog for it too.
                                            if( !success ) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                                                builder.setMessage(
                                                        "Oops. Please try to send your nudge again.")
                                                        .setTitle("There was a problem")
                                                        .setCancelable(false)
                                                        .setPositiveButton(
                                                                "OK", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            nudgeTextPicture.setSelected(false);
                                                            AlertDialog alert = builder.create();
                                                            alert.show();
                                                        }
                                                    });
                                                }
                                            }
                                    }
                                }).start();
                            }
                        }
                    } );
                }
                else {
                    showNudged( true );
                }
                nudgeTextPicture.setVisibility( View.VISIBLE );
            }
            
            if (user.isMale(this)) {
                pictureView.setImageResource(R.drawable.man_profile);
            } else {
                pictureView.setImageResource(R.drawable.woman_profile);
            }
            
            // An own profile with no primary photo hides the nudge prompt, and a tap on the
            // picture opens the photo dialog.
            if( isMyProfile() ) {
                nudgeTextPicture.setVisibility(View.GONE);

                pictureView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PhotoDialog.show(ProfileActivity.this);
                    }
                });
            }
        }

        TextView photoCountView = (TextView) findViewById(R.id.profile_photocount);
        photoCountView.setText(Integer.toString(user.getPhotosCount()));

        TextView nameView = (TextView) findViewById(R.id.profile_name);
        // Caps the name width at 160 dp converted to pixels; at a density of 2.0 that is 320 px.
        nameView.setMaxWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics()));
        nameView.setText(user.getFirstName());

        TextView ageView = (TextView) findViewById(R.id.profile_age);
        ageView.setText(Integer.toString(user.getAge()));

        TextView cityView = (TextView) findViewById(R.id.profile_city);

        cityView.setText(user.getCity());

        TextView headlineView = (TextView) findViewById(R.id.profile_headline);

        headlineView.setText(user.getHeadline());

        TextView aboutMeBodyView = (TextView) findViewById(R.id.profile_aboutme_body);
        aboutMeBodyView.setText(user.getDescription());

        // The heading is the first name placed between a left and a right string resource, and the
        // body below is built the same way.
        TextView aboutYouHeadingView = (TextView) findViewById(R.id.profile_aboutyou_heading);
        String left = getResources().getString(R.string.profile_aboutyou_heading_left);
        String right = getResources().getString(R.string.profile_aboutyou_heading_right);
        aboutYouHeadingView.setText(left + user.getFirstName() + right);

        TextView aboutYouBodyView = (TextView) findViewById(R.id.profile_aboutyou_body);
        left = getResources().getString(R.string.profile_aboutyou_body_left);
        right = getResources().getString(R.string.profile_aboutyou_body_right);
        aboutYouBodyView.setText(left + user.getFirstName() + right);

        // These calls fill the question, table and movie views; removeEmptySections at the end
        // reads their child counts and the vacation drawable, so it has to run last.
        populateAboutMeQuestionsView(user.getAboutMeQuestions());
        populateOpenQuestionsView(user.getOpenQuestions());
        populateTableViews(user);
        populateMovieGenreView(user.getMovieTypes());
/*        only display movie and vacation if not null. */
        
        ImageView vacationImageView = (ImageView) findViewById(R.id.profile_vacation_image);
        // A resource id of 0 means the vacation value has no image, so none is set;
        // removeEmptySections then treats vacation as empty when the view has no drawable.
        int imageId = ImageFieldsHelper.getImageResourceFromJsonField("vacationType", user.getVacationType());
        if (imageId != 0)
            vacationImageView.setImageResource(imageId);
        
        removeEmptySections();
    }

    /**
     * Switches the nudge image between the already-nudged and the nudge-prompt drawables.
     */
    private void showNudged( boolean show ) {
        final ImageView nudgeTextPicture = (ImageView) findViewById(R.id.nudge_text_picture);
        if( show ) {
            nudgeTextPicture.setImageResource(R.drawable.nudged_for_photo);
        }
        else {
            nudgeTextPicture.setImageResource(R.drawable.nudge_for_photo);
        }
    }

    /**
     * Returns the value stored under the key in the shown user's likes map; callers treat a null
     * or empty result, checked with Text.isNull, as not liked.
     */
    private String checkIfLiked(String questionToCheck) {
        return getShownUser().getLikes().get(questionToCheck);
    }

    /**
     * Hides parts that the populate methods left empty: the own-words section when no open
     * question was added, and the get-to-know-me parts by movie rows and vacation image.
     */
    private void removeEmptySections() {
        LinearLayout openQuestionsLayout = (LinearLayout) findViewById(R.id.profile_open_questions_layout);
        LinearLayout inMyOwnWordsLayout = (LinearLayout) findViewById(R.id.profile_inmyownwords_layout);
        if (openQuestionsLayout.getChildCount() == 0) {
            inMyOwnWordsLayout.setVisibility(View.GONE);
        } else {
            inMyOwnWordsLayout.setVisibility(View.VISIBLE);
        }

        ImageView vacationImageView = (ImageView) findViewById(R.id.profile_vacation_image);
        LinearLayout moviesLayout = (LinearLayout) findViewById(R.id.profile_movies_layout);
        boolean moviesEmpty = (moviesLayout.getChildCount() == 0);
        boolean vacationEmpty = (vacationImageView.getDrawable() == null);
        TextView moviesTextView = (TextView) findViewById(R.id.profile_movies_text);
        TextView vacationTextView = (TextView) findViewById(R.id.profile_vacation_text);

        // When movies and vacation are both empty, the whole get-to-know-me section is hidden;
        // otherwise only the label of the empty part is hidden.
        if (moviesEmpty && vacationEmpty) {
            LinearLayout getToKnowMeLayout = (LinearLayout) findViewById(R.id.profile_gettoknowme_layout);
            getToKnowMeLayout.setVisibility(View.GONE);
        } else {
            if (moviesEmpty) {
                moviesTextView.setVisibility(View.GONE);
            } else {
                moviesTextView.setVisibility(View.VISIBLE);
            }
            if (vacationEmpty) {
                vacationTextView.setVisibility(View.GONE);
            } else {
                vacationTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lays out genre images two per row. With 3 genres, i=0 starts row one, i=1 closes it, and i=2
     * starts row two, which is closed as the last item after an invisible filler is added. A null
     * array leaves the layout cleared.
     */
    private void populateMovieGenreView(String[] movieTypes) {
        LinearLayout moviesLayout = (LinearLayout) findViewById(R.id.profile_movies_layout);
        moviesLayout.removeAllViews();

        if (movieTypes != null) {
            LinearLayout rowLayout = null;
            for (int i = 0; i < movieTypes.length; i++) {
                if (i % 2 == 0) {
                    rowLayout = new LinearLayout(this);
                    rowLayout.setWeightSum(1);
                }
                ImageView movieImageView = createMovieImageView(movieTypes, i);
                rowLayout.addView(movieImageView);
                if ((i % 2 != 0) || (i == (movieTypes.length - 1))) {
                    // The filler takes the empty half of an odd final row, so a single image keeps
                    // half the width instead of the full width.
                    if (i % 2 == 0) {
                        ImageView dummyImageView = createMovieImageView(movieTypes, i);
                        dummyImageView.setVisibility(View.INVISIBLE);
                        rowLayout.addView(dummyImageView);
                    }
                    moviesLayout.addView(rowLayout);
                }
            }
        }
    }

    /**
     * Each image has weight 0.5 in a row whose weight sum is 1, so two images share the width
     * equally; a genre with no mapped resource, id 0, gives an empty image that still takes its
     * half.
     */
    private ImageView createMovieImageView(String[] movieTypes, int index) {
        ImageView movieImageView = new ImageView(this);
        // arg0 is width, arg1 is height, arg2 is weight
        movieImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F));
        int imageId = ImageFieldsHelper.getImageResourceFromJsonField("movieTypes", movieTypes[index]);
        if (imageId != 0) {
        	movieImageView.setImageResource(imageId);
        }
        return movieImageView;
    }

    /**
     * run() is called directly rather than start(), so the rows are built on the calling thread;
     * populateTable posts each table through runOnUiThread, which runs at once when that thread is
     * already the UI thread.
     */
    private void populateTableViews(final User user) {

        new Thread(new Runnable() {

            public void run() {

                final String firstName = user.getFirstName();
                final boolean isMale = user.isMale(ProfileActivity.this);

                Vector<String> categories;
                Vector<String> values;
                Vector<String> desiredValues;

                // Personal Values
                categories = new Vector<String>();
                values = new Vector<String>();
                desiredValues = new Vector<String>();

                // The desired age is Any when either bound is 0 or the range is exactly 18 to 99;
                // for example, 25 and 40 show as "25 - 40".
                categories.add("Age");
                values.add(Integer.toString(user.getAge()));
                if (user.getDesiredAgeMin() == 0 || user.getDesiredAgeMax() == 0
                        || (user.getDesiredAgeMin() == 18 && user.getDesiredAgeMax() == 99)) {
                    desiredValues.add("Any");
                } else {
                    desiredValues.add(user.getDesiredAgeMin() + " - " + user.getDesiredAgeMax());
                }

                // The age and ethnicity rows go into the same vectors as the appearance rows that
                // follow, so they appear at the top of the appearance table.
                populateMultiSelectionRow(categories, values, desiredValues, "Ethnicity", user.getEthnicity(),
                        user.getDesiredEthnicities(), "ethnicity");

                // Appearance

                categories.add("Height");
                // A missing height or one that is not valid shows the deferral text instead of a
                // measurement.
                if (user.getHeight() == null || !user.getHeight().isValid()) {
                    values.add("I'll tell you later");
                } else {
                    values.add(user.getHeight().toString());
                }

                // A desired height range is shown only when both bounds exist and are valid;
                // otherwise it reads Any.
                if (user.getDesiredHeightMin() == null || !user.getDesiredHeightMin().isValid()
                        || user.getDesiredHeightMax() == null || !user.getDesiredHeightMax().isValid()) {
                    desiredValues.add("Any");
                } else {
                    desiredValues.add(user.getDesiredHeightMin() + " - " + user.getDesiredHeightMax());
                }

                populateSingleSelectionRow(categories, values, desiredValues, "Body Type", user.getBodyType(),
                        user.getDesiredBodyTypes(), "bodyType");
                populateSingleSelectionRow(categories, values, desiredValues, "Eye Color", user.getEyeColor(),
                        user.getDesiredEyeColors(), "eyeColor");
                populateSingleSelectionRow(categories, values, desiredValues, "Hair Color", user.getHairColor(),
                        user.getDesiredHairColors(), "hairColor");

                populateTable(R.id.profile_appearance_table, firstName, isMale, categories, values, desiredValues);

                // Lifestyle

                categories = new Vector<String>();
                values = new Vector<String>();
                desiredValues = new Vector<String>();

                populateSingleSelectionRow(categories, values, desiredValues, "Smoking", user.getSmokingAmount(),
                        user.getDesiredSmokingAmounts(), "smokingAmount");
                populateSingleSelectionRow(categories, values, desiredValues, "Drinking", user.getDrinkingAmount(),
                        user.getDesiredDrinkingAmounts(), "drinkingAmount");
                populateSingleSelectionRow(categories, values, desiredValues, "Education", user.getEducationLevel(),
                        user.getDesiredEducationLevels(), "educationLevel");
                populateSingleSelectionRow(categories, values, desiredValues, "Occupation", user.getOccupation(),
                        user.getDesiredOccupations(), "occupation");
                populateSingleSelectionRow(categories, values, desiredValues, "Income", user.getIncomeLevel(),
                        user.getDesiredIncomeLevels(), "incomeLevel");

                populateTable(R.id.profile_lifestyle_table, firstName, isMale, categories, values, desiredValues);

                // Background

                categories = new Vector<String>();
                values = new Vector<String>();
                desiredValues = new Vector<String>();

                categories.add("Location");
                String stateProvince = user.getStateProvince();
                String locationText = user.getCity();
                // State or province is appended after a comma only when present, for example a
                // city and its state become "City, State".
                if (!Text.isNull(stateProvince)) {
                    locationText = locationText + ", " + stateProvince;
                }
                values.add(locationText);
                // The desired radius is turned into display text by EnumFieldsHelper; with no
                // radius set, the desired column reads Anywhere.
                if (user.getDesiredRadius() != null) {
                    desiredValues.add(EnumFieldsHelper.getDisplayableFieldFromJsonField("desiredRadius",
                            user.getDesiredRadius(), ProfileActivity.this).toString());
                } else {
                    desiredValues.add("Anywhere");
                }
                populateSingleSelectionRow(categories, values, desiredValues, "Marital Status",
                        user.getMaritalStatus(), user.getDesiredMaritalStatuses(), "maritalStatus");
                populateSingleSelectionRow(categories, values, desiredValues, "Have Kids", user.getParentalStatus(),
                        user.getDesiredParentalStatuses(), "parentalStatus");

                // The label reads "Want (more)" when the Have Kids display text contains "Yes",
                // and just "Want" otherwise.
                StringBuilder sb = new StringBuilder("Want");
                // This reads the value appended by the Have Kids row, so it must stay directly
                // after that call. If the parental status lookup found no display text, lastElement
                // is empty.
                if (values.lastElement().contains("Yes")) {
                    sb.append(" (more)");
                }
                populateSingleSelectionRow(categories, values, desiredValues, sb.toString(),
                        user.getParentalAspiration(), user.getDesiredParentalAspirations(), "parentalAspiration");
                populateSingleSelectionRow(categories, values, desiredValues, "Religion", user.getReligion(),
                        user.getDesiredReligions(), "religion");

                populateTable(R.id.profile_background_table, firstName, isMale, categories, values, desiredValues);
                // Personality

                categories = new Vector<String>();
                values = new Vector<String>();
                desiredValues = new Vector<String>();

                populateMultiSelectionRow(categories, values, desiredValues, "Interests", user.getInterests(),
                        user.getDesiredInterests(), "interests");
                populateMultiSelectionRow(categories, values, desiredValues, "Social Setting",
                        user.getSocialBehaviors(), user.getDesiredSocialBehaviors(), "socialBehaviors");

                populateTable(R.id.profile_personality_table, firstName, isMale, categories, values, desiredValues);
            }
        }).run();
    }

    /**
     * Each call appends exactly one category and one desired value. It appends a value too, which
     * is empty when the display lookup for selectedValue returns null, so the rows stay aligned.
     */
    private void populateSingleSelectionRow(Vector<String> categories, Vector<String> values,
            Vector<String> desiredValues, String category, String selectedValue, String[] selectedDesiredValues,
            String key) {
        categories.add(category);
        // A null selection shows the deferral text rather than an empty cell.
        if (selectedValue == null) {
            values.add("I'll tell you later");
        } else {
            CharSequence cs = EnumFieldsHelper.getDisplayableFieldFromJsonField(key, selectedValue, this);
            if (cs != null) {
                values.add(cs.toString());
            } else {
                values.add("");
            }
        }
        // With no desired values the cell reads Any; otherwise each value's display text is joined
        // with ", ", so two desired values give "First, Second".
        if (selectedDesiredValues == null || selectedDesiredValues.length == 0) {
            desiredValues.add("Any");
        } else {
            StringBuilder sb = new StringBuilder(EnumFieldsHelper.getDisplayableFieldFromJsonField(key,
                    selectedDesiredValues[0], this));
            for (int i = 1; i < selectedDesiredValues.length; i++) {
                sb.append(", " + EnumFieldsHelper.getDisplayableFieldFromJsonField(key, selectedDesiredValues[i], this));
            }
            if (sb != null) {
                desiredValues.add(sb.toString());
            }
        }
    }

    /**
     * Like populateSingleSelectionRow, but the member's own side can also hold several values;
     * both sides join display texts with ", ", and a null or empty own list shows the deferral
     * text.
     */
    private void populateMultiSelectionRow(Vector<String> categories, Vector<String> values,
            Vector<String> desiredValues, String category, String[] selectedValues, String[] selectedDesiredValues,
            String key) {
        categories.add(category);
        if (selectedValues == null || selectedValues.length == 0) {
            values.add("I'll tell you later");
        } else {
            StringBuilder sb = new StringBuilder(EnumFieldsHelper.getDisplayableFieldFromJsonField(key,
                    selectedValues[0], this));
            for (int i = 1; i < selectedValues.length; i++) {
                sb.append(", " + EnumFieldsHelper.getDisplayableFieldFromJsonField(key, selectedValues[i], this));
            }
            values.add(sb.toString());
        }

        if (selectedDesiredValues == null || selectedDesiredValues.length == 0) {
            desiredValues.add("Any");
        } else {
            StringBuilder sb = new StringBuilder(EnumFieldsHelper.getDisplayableFieldFromJsonField(key,
                    selectedDesiredValues[0], this));
            for (int i = 1; i < selectedDesiredValues.length; i++) {
                sb.append(", " + EnumFieldsHelper.getDisplayableFieldFromJsonField(key, selectedDesiredValues[i], this));
            }
            desiredValues.add(sb.toString());
        }
    }

    /**
     * Methods on UI must be on UI threads.
     */
    private void populateTable(final int tableResId, final String name, final boolean isMale, final Vector<String> categories,
            final Vector<String> values, final Vector<String> desiredValues) {

        // The table is cleared before rows are added, so reloading a profile rebuilds the rows
        // instead of adding to them.
        runOnUiThread(new Runnable() {
            public void run() {

                ProfileTableLayout table = (ProfileTableLayout) findViewById(tableResId);
                table.removeAllViews();

                // the lists may differ in length; missing cells are filled with empty text
                int rowCount = Math.max(Math.max(categories.size(), values.size()), desiredValues.size());

                table.setName(name);
                table.setIsMale(isMale);

                // For example, 3 categories, 3 values and 2 desired values give 3 rows, and the
                // third row's desired cell is empty text.
                for (int i = 0; i < rowCount; i++) {
                    String category;
                    if (i < categories.size()) {
                        category = categories.get(i);
                    } else {
                        category = "";
                    }

                    String value;
                    if (i < values.size()) {
                        value = values.get(i);
                    } else {
                        value = "";
                    }

                    String desiredValue;
                    if (i < desiredValues.size()) {
                        desiredValue = desiredValues.get(i);
                    } else {
                        desiredValue = "";
                    }

                    table.addRow(category, value, desiredValue);
                }
            }
        });
    }

    /**
     * Adds a view for each open question that is both answered and valid, with a thin divider
     * before every one but the first; a null array returns before the layout is cleared.
     */
    private void populateOpenQuestionsView(OpenQuestion[] openQuestions) {
        if (openQuestions != null) {
            boolean firstQuestion = true;
            LinearLayout openQuestionsLayout = (LinearLayout) findViewById(R.id.profile_open_questions_layout);
            openQuestionsLayout.removeAllViews();
            for (int i = 0; i < openQuestions.length; i++) {
                if (openQuestions[i].isAnswered() && openQuestions[i].isValid()) {
                    View openQuestionView = LayoutInflater.from(this).inflate(R.layout.profile_open_question, null);
                    TextView questionTextView = (TextView) openQuestionView
                            .findViewById(R.id.profile_openquestion_question);
                    String question = openQuestions[i].getQuestion();
                    questionTextView.setText(question);
                    TextView answerTextView = (TextView) openQuestionView
                            .findViewById(R.id.profile_openquestion_answer);
                    answerTextView.setText(openQuestions[i].getAnswer());

                    if (!isMyProfile()) {
                        final Button likeButton = (Button) openQuestionView.findViewById(R.id.profile_openquestion_like);
                        likeButton.setVisibility(View.VISIBLE);
                        // The like key is found by mapping the shown question text back to its
                        // JSON key through the likeJSONKeys table; the same mapping, read from the
                        // text view that holds the same question, gives the key the listener
                        // sends.
                        String likeQuestionLookingFor = EnumFieldsHelper.getJsonFieldFromDisplayableField("likeJSONKeys",
                                question, this).toString();
                        if (!Text.isNull(checkIfLiked(likeQuestionLookingFor))) {
                            likeButton.setSelected(true);
                        } else {
                            likeButton.setSelected(false);
                        }
                        String likeKey = EnumFieldsHelper.getJsonFieldFromDisplayableField("likeJSONKeys",
                                questionTextView.getText(), this).toString();
                        likeButton.setOnClickListener(new OnLikeClickListener( likeKey ) );
                    }

                    LinearLayout divider = new LinearLayout(this);
                    // The divider is a 1 px tall, full-width bar with small margins, drawn in the
                    // lavender colour resource.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
                    layoutParams.setMargins(3, 5, 3, 5);
                    divider.setLayoutParams(layoutParams);
                    divider.setBackgroundResource(R.color.lavender);
                    if (!firstQuestion) {
                        openQuestionsLayout.addView(divider);
                    } else {
                        firstQuestion = false;
                    }
                    openQuestionsLayout.addView(openQuestionView);
                }
            }
        }
    }

    /**
     * Shows each about-me question key as display text. For another member, tapping a row opens
     * the compose screen with a subject naming that question; on the own profile the arrow is
     * hidden and the row does nothing.
     */
    private void populateAboutMeQuestionsView(String[] aboutMeQuestions) {
        if (aboutMeQuestions != null) {
            LinearLayout aboutMeQuestionsLayout = (LinearLayout) findViewById(R.id.profile_aboutme_questions_layout);
            aboutMeQuestionsLayout.removeAllViews();
            for (int i = 0; i < aboutMeQuestions.length; i++) {
                View aboutMeQuestion = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.profile_aboutme_question, null);
                TextView questionTextView = (TextView) aboutMeQuestion
                        .findViewById(R.id.profile_aboutme_question_textview);
                final CharSequence value = EnumFieldsHelper.getDisplayableFieldFromJsonField("aboutMeQuestions",
                        aboutMeQuestions[i], this);
                questionTextView.setText(value);

                final ImageView arrowImageView = (ImageView) aboutMeQuestion.findViewById(R.id.profile_aboutme_arrow);
                if (isMyProfile()) {
                    arrowImageView.setVisibility(View.INVISIBLE);
                } else {

                    // The touch listener only copies the pressed state onto the arrow and returns
                    // false, so the click listener below still receives the tap.
                    aboutMeQuestion.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            final int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    arrowImageView.setPressed(true);
                                    break;
                                case MotionEvent.ACTION_POINTER_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_OUTSIDE:
                                case MotionEvent.ACTION_CANCEL:
                                    arrowImageView.setPressed(false);
                                    break;
                            }
                            return false;
                        }
                    });
                                
                    aboutMeQuestion.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ComposeMessageActivity.class);
                            // The subject is the session user's first name, then " has answered:
                            // ", then the displayed question text.
                            String subjectLine = UserStore.instance().loadSessionUser(ProfileActivity.this).getFirstName()+" has answered: "+String.valueOf(value);
                            intent.putExtra(Settings.COMPOSE_SUBJECT, subjectLine);
                            intent.putExtra(Settings.COMPOSE_RECIPIENT, getShownUser());
                            // The tapped row is stored before the compose screen starts, so
                            // onActivityResult can select that row's arrow when the message is
                            // sent.
                            answeredAboutMeQuestionView = v;
                            startActivityForResult(intent, ANSWER_QUESTION_REQUEST);
                        }
                    });
                }
                aboutMeQuestionsLayout.addView(aboutMeQuestion);
            }
        }
    }

    /**
     * Asks UserService for public info. A 404 shows the no-profile layout on the UI thread and
     * returns null, a null response also returns null, and any other code returns the response's
     * user info as it is.
     */
    private User getUserFromServiceById(String userId, Runnable noNetworkRunnable) {
        User user = null;
        UserResponse userResponse = UserService.instance().getUserInfo(userId, UserService.InfoType.PUBLIC, noNetworkRunnable, this);
        if (userResponse != null) {
            if (userResponse.getResponseCode() == 404) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ScrollView profileLayout = (ScrollView) findViewById(R.id.profile_profilelayout);
                        LinearLayout noProfileLayout = (LinearLayout) findViewById(R.id.no_profile_layout);
                        profileLayout.setVisibility(View.GONE);
                        noProfileLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                user = userResponse.getUserInfo();
            }
        }
                
        return user;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled: an answered question selects the stored row's arrow,
        // and every other request code goes to PhotoResultHandler.
        if (resultCode == RESULT_OK) {
            if (requestCode == ANSWER_QUESTION_REQUEST) {
                View aboutMeQuestionView = answeredAboutMeQuestionView;
                if (aboutMeQuestionView != null) {
                    ImageView arrowImageView = (ImageView) aboutMeQuestionView.findViewById(R.id.profile_aboutme_arrow);
                    arrowImageView.setSelected(true);
                }
            }
            else {
                PhotoResultHandler.handleActivityResult( this, requestCode, resultCode, data );
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is prepared, so it is cleared first; this keeps entries
        // from repeating and matches them to the current user.
        menu.clear();
        String photosString = "View Photos";
        int photosIcon = R.drawable.view_all_photos_icon;
        if (isMyProfile()) {
            menu.add(Menu.NONE, MENU_ITEM_1, Menu.NONE, "Upload Photo").setIcon(R.drawable.add_photo_icon);
            menu.add(Menu.NONE, MENU_ITEM_2, Menu.NONE, "Edit Profile").setIcon( R.drawable.view_profile_icon);
            menu.add(Menu.NONE, MENU_ITEM_3, Menu.NONE, "Settings").setIcon(android.R.drawable.ic_menu_manage);
            photosString = "My Photos";
            photosIcon = R.drawable.my_photos_icon;
        }
        MenuItem photoItem = menu.add(Menu.NONE, MENU_ITEM_4, Menu.NONE, photosString);
        photoItem.setIcon(photosIcon);
        // The photos entry is disabled when no user is loaded or the user has no photos.
        if (getShownUser() == null || getShownUser().getPhotosCount() < 1) {
            photoItem.setEnabled(false);
        } else {
            photoItem.setEnabled(true);
        }
        menu.add(Menu.NONE, MENU_ITEM_5, Menu.NONE, "Home").setIcon(R.drawable.homepage_icon);
        // Hide and Report appear only for another member once one has loaded, since both act on
        // the shown user's id.
        if (!isMyProfile() && getShownUser() != null) {
            menu.add(Menu.NONE, MENU_ITEM_6, Menu.NONE, "Hide Profile").setIcon(android.R.drawable.ic_menu_more);
            menu.add(Menu.NONE, MENU_ITEM_7, Menu.NONE, "Report");
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {
            case MENU_ITEM_1:
                runOnUiThread(new Runnable() {
                    public void run() {
                        PhotoDialog.show(ProfileActivity.this);
                    }
                });
                handled = true;
                break;
            case MENU_ITEM_2:
                Intent intent = new Intent(this, EditProfileActivity.class);
                startActivity(intent);
                handled = true;
                break;
            case MENU_ITEM_3:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                handled = true;
                break;
            case MENU_ITEM_4:
                Intent photosIntent = new Intent(this, CorkboardActivity.class);
                photosIntent.putExtra(Settings.USER, getShownUser());
                startActivity(photosIntent);
                handled = true;
                break;
            case MENU_ITEM_5:

                Intent homepageIntent = new Intent(this, HomeActivity.class);
                // Clearing the top reuses an existing HomeActivity and closes the activities above
                // it, and this screen finishes as well.
                homepageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homepageIntent);
                this.finish();
                handled = true;
                break;
            case MENU_ITEM_6:
                AlertDialog.Builder hideProfileBuilder = new AlertDialog.Builder(this);
                hideProfileBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_more));
                hideProfileBuilder.setTitle("Hide Profile");
                hideProfileBuilder.setMessage(
                        "This user will not appear in your search results and will no longer be able to communicate with you.");
                // The positive button is labelled Cancel and only closes the dialog; the negative
                // button hides the profile on a worker thread with no result shown to the user.
                hideProfileBuilder.setPositiveButton("Cancel", null);
                hideProfileBuilder.setNegativeButton("Hide Profile", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            public void run() {
                                CommunicationService.instance().hideProfile(getShownUser().getUserId(), ProfileActivity.this);
                            }
                        }).start();
                    }
                });
                AlertDialog hideProfileAlert = hideProfileBuilder.create();
                hideProfileAlert.show();
                handled = true;
                break;
            case MENU_ITEM_7:
                // Opens the report screen for the shown user and finishes this screen, so going
                // back does not return to the profile.
                Intent reportUserIntent = new Intent(this, ReportUserActivity.class);
                reportUserIntent.putExtra(Settings.USER, getShownUser());
                startActivity(reportUserIntent);
                this.finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Click listener that opens the given activity class from this activity with no extras; used
     * for the own-profile edit controls.
     */
    private class StartActivityClickListener implements View.OnClickListener {
        Class<?> activityClass;

        public StartActivityClickListener(Class<?> activityClass) {
            this.activityClass = activityClass;
        }

        public void onClick(View v) {
            // A new intent is built on each tap, so repeated taps each start the editor again.
            Intent intent = new Intent(ProfileActivity.this, activityClass);
            startActivity(intent);
        }
    }

    private int getPosition() {
        return position;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    @SuppressWarnings("unused")
    private void incrementPosition() {
        this.position++;
    }

    @SuppressWarnings("unused")
    private void decrementPosition() {
        this.position--;
    }

    private User getShownUser() {
        return user;
    }

    private void setUser(User user) {
        this.user = user;
    }

    private boolean isMyProfile() {
        return isMyProfile;
    }

    private void setMyProfile(boolean isMyProfile) {
        this.isMyProfile = isMyProfile;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Reads the newest result from SearchDataHandler rather than from the broadcast intent, and
     * turns its users into ids. loadNextUser(false) then moves on without fetching again; for
     * example, at index 7 of 8 ids, 8 new ids make 16 and index 8 is loaded.
     */
    private class SearchResponseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SearchResult result = SearchDataHandler.instance().getSearchResult();
            ArrayList<String> userIds = null;
            if (result != null) {
                Vector<BasicUser> users = result.getUsers();
                // A result with no user vector gives an empty list, so nothing is added, and
                // loadNextUser(false) then only restores the profile visibility.
                userIds = new ArrayList<String>(users != null ? users.size() : 0);
                if (users != null) {
                    for (BasicUser user : users) {
                        userIds.add(user.getUserId());
                    }
                }
            }
            // Broadcasts are ignored when the activity was opened without a search id list.
            if (userIds != null && getUserIds() != null) {
                getUserIds().addAll(userIds);
                setSearchButtonVisibility();
                loadNextUser(false);
            }

        }
    }

    private void setShowProfileBar(boolean showProfileBar) {
        this.showProfileBar = showProfileBar;
    }

    private boolean isShowProfileBar() {
        return showProfileBar;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    private void setPhotoDialog(PhotoDialog photoDialog) {
        this.photoDialog = photoDialog;
    }

    private PhotoDialog getPhotoDialog() {
        return this.photoDialog;
    }

    public void setActionBarView(ActionBarView actionBarView) {
        this.actionBarView = actionBarView;
    }

    public ActionBarView getActionBarView() {
        return this.actionBarView;
    }

    /**
     * Works only in search mode for another member. It takes the prediction with the highest score
     * and ignores it unless the score is above 3.0; left-to-right loads the previous member and
     * right-to-left the next, with fetching allowed.
     */
    private class OnSwipeGesturePerformedListener implements GestureOverlayView.OnGesturePerformedListener {

        public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            if (isShowProfileBar() && !isMyProfile()) {
                ArrayList<Prediction> predictions = getLibrary().recognize(gesture);
                Prediction highestScorePrediction = null;
                for (Prediction prediction : predictions) {
                    if (highestScorePrediction == null || prediction.score > highestScorePrediction.score) {
                        highestScorePrediction = prediction;
                    }
                }
                if (highestScorePrediction != null && highestScorePrediction.score > 3.0) {
                    if (highestScorePrediction.name.equalsIgnoreCase(GESTURE_LEFT_TO_RIGHT)) {
                        loadPreviousUser();
                    } else if (highestScorePrediction.name.equalsIgnoreCase(GESTURE_RIGHT_TO_LEFT)) {
                        loadNextUser(true);
                    }
                }
            }
        }

    }

    public void setLibrary(GestureLibrary library) {
        this.library = library;
    }

    public GestureLibrary getLibrary() {
        return this.library;
    }

    private Vector<RecieverFilterPair> getReceivers() {
        return receivers;
    }

    private void setHiRes(boolean isHiRes) {
        this.isHiRes = isHiRes;
    }

    private boolean isHiRes() {
        return isHiRes;
    }

    /**
     * Sends a like for its key only while the button is unselected. The button is selected on the
     * UI thread only after the server reports success, so taps made during the send can start
     * another send; a failure or an exception shows a retry dialog.
     */
    private class OnLikeClickListener implements View.OnClickListener {
        public OnLikeClickListener( String likeKey ) {
            this.likeKey = likeKey;
        }

        String likeKey;

        public void onClick( final View v ) {
            if( !v.isSelected() ) {
                new Thread(new Runnable() {
                    public void run() {
                        boolean success = false;
                        try {
                            // The like message carries the shown member's id and the section key,
                            // for example the about-me key or one mapped from an open question.
                            Message message = Message.createLikeMessage( getShownUser().getUserId(), likeKey, ProfileActivity.this );
                            NoContentResponse response = CommunicationService .instance().sendMessage(message, ProfileActivity.this);
                            if( response !=  null && response.isSuccess() ) {
                                success = true;

                                runOnUiThread( new Runnable() {
                                    public void run() {
                                        v.setSelected(true);
                                        NotificationUtility.showCustomToast("Like sent to "+getShownUser().getFirstName(), ProfileActivity.this);
                                    }
                                });
                            }
                        }
                        finally {
                            // The finally block also covers an exception thrown while building or
                            // sending the message, so a retry dialog appears in that case too.
                            if( !success ) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                                builder.setMessage(
                                        "Oops. Please try to send your like again.")
                                        .setTitle("There was a problem")
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick( DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                        }
                                    });
                                }
                                }
                            }
                            }).start();
                        }
                    }
                    
    }
}
