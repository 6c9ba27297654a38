/*
 * Lets the user pick one canned message and send it to the user whose id arrives in the Intent.
 * onCreate starts a background fetch of that user's public info, fills a radio group from two
 * paired string-array resources and sets up the send and cancel buttons. Each radio button carries
 * its message key as its tag; send reads the checked button's tag and posts an icebreaker message
 * on a worker thread, setting RESULT_OK and finishing when the response succeeds. The send button
 * stays disabled until the attempt ends.
 */
package com.solnoza.android.ui.comm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.comm.Icebreaker;
import com.solnoza.android.model.comm.Message;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.NoContentResponse;
import com.solnoza.android.service.communication.CommunicationService;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.utilities.IcebreakerTask;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.utilities.PhotoResultHandler;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.CustomSolnozaRadioButton;

import java.util.Vector;

/**
 * Screen used to send a canned message to another user.
 */
public class IcebreakerActivity extends SolnozaContentActivity {

  private ActionBarView actionBarView;
  // reference to the user that the icebreaker will be sent to.
  private User user;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.icebreaker_activity);
    
    final String userId = this.getIntent().getStringExtra(Settings.USER_ID);
    
    // Fetches the recipient on a worker thread; the user field stays null until this finishes and
    // stays null if the response is null, so getRecipient can return null at any time.
    new Thread(new Runnable() {
      public void run() {
        
        UserResponse response = UserService.instance().getUserInfo(userId, UserService.InfoType.PUBLIC, null,IcebreakerActivity.this);
        
        if(response!=null){
          setUser(response.getUserInfo());
        }
        
      }
      
    }).start();
    
    // The action bar is set before the buttons are wired, because sendIcebreaker calls
    // showProgress on it.
    setActionBarView((ActionBarView) findViewById(R.id.icebreaker_actionbar));
    populateIcebreakerQuestions();
    initializeViews(userId);
  }

  @Override
  protected void onStart() {
    super.onStart();
    FlurryTracker.track("communication", "icebreaker");
  }
  
  /**
   * Populate the canned icebreaker message list with the responses defined in the string-array resources
   */
  private void populateIcebreakerQuestions() {
    Vector<Icebreaker> icebreakerQuestions = new Vector<Icebreaker>();
    // Keys and display texts are paired by index. The loop runs over the key array, so the
    // displayable array needs at least as many entries.
    String[] icebreakerKey = getResources().getStringArray(R.array.icebreaker_key);
    String[] icebreakerDisplayable = getResources().getStringArray(R.array.icebreaker_displayable);
    for (int i = 0; i < icebreakerKey.length; i++) {
      icebreakerQuestions.add(new Icebreaker(icebreakerKey[i], icebreakerDisplayable[i]));
    }
    populateRadioGroup(icebreakerQuestions);
  }

  /**
   * Retrieves all of the canned icebreaker messages that can be sent from the server
   * Not currently used; the local responses are shown instead
   */
  private void retrieveIcebreakerQuestions() {
    // Shows progress before the task runs and hides it afterwards; a null result leaves the radio
    // group unchanged.
    new IcebreakerTask(getApplicationContext()) {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        getActionBarView().showProgress();
      }

      @Override
      protected void onPostExecute(Vector<Icebreaker> result) {
        super.onPostExecute(result);
        if (result != null) {
          populateRadioGroup(result);
        }
        getActionBarView().hideProgress();
      }
    }.execute();
  }

  private void initializeViews(final String userId) {

    final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.icebreaker_radiogroup);
    Button sendButton = (Button) findViewById(R.id.icebreaker_send_button);

    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // -1 means no button is checked, so tapping send with nothing chosen does nothing.
        int index = radioGroup.getCheckedRadioButtonId();
        if (index != -1) {
          RadioButton checked = (RadioButton) findViewById(index);
          // The tag is the Icebreaker URI set in createSelectableView, and it is sent as the
          // message key.
          String icebreakerKey = (String) checked.getTag();
          sendIcebreaker(userId, icebreakerKey);
        }
      }
    });

    Button cancelButton = (Button) findViewById(R.id.icebreaker_cancel_button);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Sends the icebreaker through the {@link CommunicationService}
   * @param userId The recipient of the message.
   * @param icebreakerKey The key of the message to send.
   */
  private void sendIcebreaker(final String userId, final String icebreakerKey) {
    // Progress is shown and the button disabled until the finally block re-enables it, whatever
    // the outcome.
    getActionBarView().showProgress();
    final Button sendButton = (Button) findViewById(R.id.icebreaker_send_button);
    sendButton.setEnabled(false);

    new Thread(new Runnable() {
      public void run() {
        try{
        
          Message message = Message.createIceBreakerMessage(userId, icebreakerKey, IcebreakerActivity.this);
          // If the service invokes this dialog listener, the screen finishes with
          // RESULT_FIRST_USER, which lets the caller tell this outcome apart from RESULT_OK.
          NoContentResponse response = CommunicationService.instance().sendMessage(message, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
              IcebreakerActivity.this.setResult(Activity.RESULT_FIRST_USER);
              finish();
            }
          }, IcebreakerActivity.this);
          
          // Only a successful response sets RESULT_OK and closes the screen; on failure the screen
          // stays open and the button is enabled again.
          if (response.isSuccess()) {
            NotificationUtility.showCustomToast("Icebreaker sent", IcebreakerActivity.this);
            IcebreakerActivity.this.setResult(Activity.RESULT_OK);
            finish();
          }
        }finally{
          getActionBarView().hideProgress();
          runOnUiThread(new Runnable() {
            public void run() {
              sendButton.setEnabled(true);
            }
          });
        }
      }
    }).start();
  }

  /**
   * Sets the canned icebreaker responses in the radiogroup
   * @param icebreakerQuestions List of icebreaker responses
   */
  private void populateRadioGroup(Vector<Icebreaker> icebreakerQuestions) {

    // Buttons are appended to any children already in the group, so each call adds another full
    // set.
    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.icebreaker_radiogroup);
    for (Icebreaker icebreaker : icebreakerQuestions) {
      radioGroup.addView(createSelectableView(icebreaker));
    }
  }

  /**
   * Creates an individual radiobutton for the icebreaker response
   * @param icebreaker Icebreaker response
   * @return Icebreaker response converted into a radio button
   */
  private RadioButton createSelectableView(Icebreaker icebreaker) {
    
    RadioButton rb = new CustomSolnozaRadioButton(this);
    rb.setButtonDrawable(R.drawable.radiobutton);
    // setPadding takes raw pixels, so these offsets do not scale with screen density.
    rb.setPadding(33, 7, 0, 7);
    rb.setTextColor( getResources().getColor(R.color.black) );
    
    rb.setText(icebreaker.getText());
    // The tag carries the key that the send handler reads back from the checked button.
    rb.setTag(icebreaker.getUri());
    return rb;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    PhotoResultHandler.handleActivityResult(this, requestCode, resultCode, data);
  }

  //=============================================
  //Getters and Setters
  //=============================================

  public void setActionBarView(ActionBarView actionBarView) {
    this.actionBarView = actionBarView;
  }

  public ActionBarView getActionBarView() {
    return actionBarView;
  }
  
  public void setUser(User user) {
    this.user = user;
  }

  /**
   * Returns the user fetched in onCreate, or null while the fetch is running or if it found
   * nothing.
   */
  public User getRecipient() {
    return user;
  }

}
