/*
 * Renders one saved-profile entry: photo, name, age, city, headline, a selection checkbox and a
 * shortcuts panel with save, message, icebreaker and profile buttons. The constructor inflates the
 * layout and doOnce wires the click handlers. initialize rebinds the view to an adapter item and
 * list position each time it is used, so the handlers read the current user and position through
 * getters at click time. Tapping the row or the profile shortcut opens ProfileActivity with the
 * ids of every viewable saved profile, starting at this one.
 */
package com.solnoza.android.widgets.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.model.user.SavedViewdAdpaterItem;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.savedprofile.SavedViewedProfileService;
import com.solnoza.android.ui.comm.ComposeMessageActivity;
import com.solnoza.android.ui.comm.IcebreakerActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.utilities.PhotoTask;
import com.solnoza.android.utilities.SavedProfileTask;
import com.solnoza.android.widgets.ShortcutClickListener;

import java.util.ArrayList;
import java.util.Vector;

public class SavedProfileView extends RelativeLayout {

  /**
   * Edit-mode flag: when true the checkbox shows, the arrow is disabled and an open shortcuts
   * panel is closed during initialize.
   */
  private boolean checkBoxVisible;

  private BasicUser user;

  private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

  private OnSavedProfileClickListener onSaveProfileClickListener;

  /**
   * Index of this entry in SavedViewedProfileService's profile list; ViewUserListener uses it to
   * pick the pressed user and compute the start index.
   */
  private int myPosition;

  public SavedProfileView(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);

    //Shortcut to view layout
    LayoutInflater inflate =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view =  inflate.inflate(R.layout.saved_profiles_view, null);
    addView(view);
    // Listeners are attached once here rather than in initialize, so a reused view keeps its
    // listeners and only its bound data changes.
    doOnce();
  }

  public SavedProfileView(Context context, AttributeSet attrs){
    this(context,attrs,0);
  }

  public SavedProfileView(Context context){
    this(context,null, 0);
  }

  private void doOnce() {
    //click on layout
    LinearLayout savedProfileLayout = (LinearLayout) findViewById(R.id.savedprofile_result_layout);
    savedProfileLayout.setOnClickListener(new ViewUserListener());

    //Arrow
    final ImageView arrowImageView = (ImageView) findViewById(R.id.searchresult_arrow);
    arrowImageView.setOnClickListener(ShortcutClickListener.instance(getContext()));

    //save profile
    Button saveProfileButton = (Button) findViewById(R.id.searchresult_shortcuts_saveprofile);
    saveProfileButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Button selection stands for the saved state after this tap; initialize seeds it from
        // user.isSaved(), so the first tap flips it correctly.
        v.setSelected(!v.isSelected());
        BasicUser user = getUser();

        //Tracking
        TextView saveButtonText = (TextView) findViewById(R.id.searchresult_saveButton_TextView);
        if(v.isSelected()) {
          FlurryTracker.track("shortcuts","saved");
          saveButtonText.setText("Unsave Profile");
        } else {
          FlurryTracker.track("shortcuts","unsaved");
          saveButtonText.setText("Save Profile");
        }

        // The optional owner callback runs before the background task starts and sees the button
        // already holding the new state.
        if(getOnSaveProfileClickListener() != null) {
          getOnSaveProfileClickListener().onClick(v, user);
        }

        String toastString;
        if(v.isSelected()) {
          toastString = user.getFirstName() + "'s profile saved";
        } else {
          toastString = user.getFirstName() + "'s profile unsaved";
        }

        //service call!
        int i = v.isSelected() ? SavedProfileTask.ACTION_ADD : SavedProfileTask.ACTION_DELETE;
        new SavedProfileTask(i, getContext()).execute(user.getUserId());
        // The cast means this view must be created with an Activity as its context.
        NotificationUtility.showCustomToast(toastString, (Activity) getContext());

        ((RelativeLayout)findViewById(R.id.searchresult_shortcuts_layout)).setVisibility(GONE);
        arrowImageView.setSelected(false);
      }
    });

    //Email
    Button emailButton = (Button) findViewById(R.id.searchresult_shortcuts_message);
    emailButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), ComposeMessageActivity.class);
        // The whole user object goes into the extras, while the icebreaker shortcut below passes
        // only the id.
        intent.putExtra(Settings.COMPOSE_RECIPIENT, getUser());
        getContext().startActivity(intent);
      }
    });

    //IceBreaker
    Button icebreakerButton = (Button) findViewById(R.id.searchresult_shortcuts_icebreaker);
    icebreakerButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String userId = getUser().getUserId();
        Intent intent = new Intent(getContext(), IcebreakerActivity.class);
        intent.putExtra(Settings.USER_ID, userId);
        getContext().startActivity(intent);
      }
    });

    Button profileButton = (Button) findViewById(R.id.searchresult_shortcuts_profile);
    // Same listener as the row itself, so the shortcut and a row tap open the profile identically.
    profileButton.setOnClickListener(new ViewUserListener());
  }

  /** Binds the adapter item to this view*/
  public void initialize(final SavedViewdAdpaterItem adapterItem,boolean checkBoxVisible, int position) {
    // Fields are set first because the handlers installed by doOnce read user and position through
    // getters when clicked.
    setUser(adapterItem.getBasicUser());
    setCheckBoxVisible(checkBoxVisible);
    setMyPosition(position);

    final ImageView photoImageView = (ImageView) findViewById(R.id.savedprofile_picture);
    final PhotoData primaryPhoto = user.getPrimaryPhoto();
    if(primaryPhoto != null) {
      // The photo loads in the background; the default thumbnail set below shows until
      // onPostExecute replaces it, and a null bitmap leaves the default in place.
      new PhotoTask(getContext(),user.getUserId(),false) {

        @Override
        protected void onPostExecute(Bitmap result) {
          if(result != null) {
            photoImageView.setImageBitmap(result);
          }
        }
      }.execute(new PhotoTaskParams(primaryPhoto,ImageTypeEnum.THUMB));
    }

    //default thumb
    if(user.isMale(getContext())) {
      photoImageView.setImageResource(R.drawable.man_results);
    } else {
      photoImageView.setImageResource(R.drawable.woman_results);
    }

    TextView nameTextView = (TextView) findViewById(R.id.savedprofile_name);
    nameTextView.setText(user.getFirstName());

    TextView ageTextView = (TextView) findViewById(R.id.savedprofile_age);
    ageTextView.setText(Integer.toString(user.getAge()));

    TextView locationTextView = (TextView) findViewById(R.id.savedprofile_location);
    locationTextView.setText(user.getCity());

    //Checkbox
    CheckBox checkBox = (CheckBox) findViewById(R.id.savedprofile_checkbox);
    // The listener is replaced before setChecked, so restoring the checked state writes into this
    // adapter item and not the one bound earlier.
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapterItem.setChecked(isChecked);
      }
    });
    checkBox.setVisibility(checkBoxVisible ? VISIBLE : GONE);
    checkBox.setChecked(adapterItem.isChecked());

    //Headline
    TextView headlineTextView = (TextView) findViewById(R.id.savedprofile_headline);

    //Arrow
    final ImageView arrowImageView = (ImageView) findViewById(R.id.searchresult_arrow);

    //Error
    ImageView errorImageView = (ImageView) findViewById(R.id.savedprofile_error);

    // Disabled in edit mode so the shortcuts panel cannot be opened while entries are being
    // selected.
    arrowImageView.setEnabled(!checkBoxVisible);
    // Users that cannot be viewed get the deleted-user text in dark yellow, an error icon, a
    // gradient background and a hidden arrow; ViewUserListener also ignores taps on them.
    if(user.canBeViewed()) {
      arrowImageView.setVisibility(VISIBLE);
      headlineTextView.setTextColor(getResources().getColor(R.color.white));
      headlineTextView.setText(user.getHeadline());
      errorImageView.setVisibility(GONE);
    } else {
      arrowImageView.setVisibility(INVISIBLE);
      headlineTextView.setTextColor(getResources().getColor(R.color.dark_yellow));
      headlineTextView.setText(R.string.deleted_user_text);
      errorImageView.setVisibility(VISIBLE); /* error! */
      LinearLayout resultLayout = (LinearLayout) findViewById(R.id.savedprofile_result_layout);
      resultLayout.setBackgroundResource(R.drawable.searchresults_gradient);
    }

    TextView newStampTextView = (TextView) findViewById(R.id.profile_new_stamp);
    if(user.getIsNew()) {
      newStampTextView.setVisibility(VISIBLE);
    }

    //Check if in edit mode and shortcut is visible, then hide
    RelativeLayout shortcutsLayout = (RelativeLayout) findViewById(R.id.searchresult_shortcuts_layout);
    // Entering edit mode closes a shortcuts panel left open by this view's previous use.
    if(checkBoxVisible && shortcutsLayout.getVisibility() == VISIBLE) {
      shortcutsLayout.setVisibility(GONE);
      arrowImageView.setSelected(false);
    }

    //Save profile text
    Button saveProfileButton = (Button) findViewById(R.id.searchresult_shortcuts_saveprofile);
    TextView saveButtonText = (TextView) findViewById(R.id.searchresult_saveButton_TextView);
    boolean saved = user.isSaved();
    if(saved) {
      saveButtonText.setText("Unsave Profile");
    } else {
      saveButtonText.setText("Save Profile");
    }
    // Mirrors the saved state into the button selection, which the save handler flips on each tap.
    saveProfileButton.setSelected(saved);
  }

  private void setUser(BasicUser user) {
    this.user = user;
  }

  public BasicUser getUser() {
    return user;
  }

  public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
    this.onCheckedChangeListener = onCheckedChangeListener;
  }

  public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
    return onCheckedChangeListener;
  }

  public void setCheckBoxVisible(boolean checkBoxVisible) {
    this.checkBoxVisible = checkBoxVisible;
  }

  public boolean isCheckBoxVisible() {
    return checkBoxVisible;
  }

  public void setOnSaveProfileClickListener(OnSavedProfileClickListener onSaveProfileClickListener) {
    this.onSaveProfileClickListener = onSaveProfileClickListener;
  }

  private OnSavedProfileClickListener getOnSaveProfileClickListener() {
    return onSaveProfileClickListener;
  }

  private void setMyPosition(int myPosition) {
    this.myPosition = myPosition;
  }

  private int getMyPosition() {
    return myPosition;
  }

  private class ViewUserListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      // Taps on users that cannot be viewed do nothing.
      if(getUser().canBeViewed()) {
        Vector<BasicUser> theList = SavedViewedProfileService.instance().getProfilesList();
        // The position indexes the service's full list, so it has to match the order the adapter
        // displays.
        BasicUser userPressed = theList.elementAt(getMyPosition());
        //Create userId array
        ArrayList<String> userIds = new ArrayList<String>();

        // Non-viewable profiles are left out of userIds, so the start index drops by one for each
        // of them before this entry. For example, position 4 with entries 1 and 3 not viewable
        // gives 2, the pressed user's index in userIds.
        int positionToGoTo = getMyPosition();
        for(int k=0;k<theList.size();k++) {
          BasicUser user = theList.elementAt(k);
          if(user.canBeViewed()) {
            userIds.add(user.getUserId());
          } else if (k < getMyPosition()){
            //Decrement position number
            positionToGoTo--;
          }
        }

        Intent intent = new Intent(getContext(),ProfileActivity.class);
        intent.putExtra(Settings.SHOW_PROFILE_BAR,true);
        intent.putExtra(Settings.USER_ID,userPressed.getUserId());
        intent.putExtra(Settings.SEARCH_RESULT_IDS,userIds);
        intent.putExtra(Settings.CURRENT_USER_INDEX,positionToGoTo);
        intent.putExtra(Settings.LOAD_MORE,false);
        getContext().startActivity(intent);
      }
    }
  }

  /**
   * Lets the owner react to a save toggle; it receives the button, already in its new selected
   * state, and the bound user.
   */
  public interface OnSavedProfileClickListener {

    public void onClick(View view, BasicUser BasicUser);

  }
}
