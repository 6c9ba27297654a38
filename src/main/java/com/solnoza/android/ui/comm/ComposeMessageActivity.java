/*
 * Lets the user write a message to the recipient passed in the starting Intent. onCreate reads the
 * recipient, and initializeInformation then fills the header, sets up the fields and buttons, and
 * registers a receiver for photo broadcasts. The recipient's picture starts as a default chosen by
 * gender and is replaced by the primary photo when PhotoTask returns it; each photo-response
 * broadcast runs this again. Sending runs on a worker thread that builds a text message, posts it
 * through CommunicationService and, on success, shows a toast and finishes, with the send button
 * disabled while this runs. Receivers kept in the receivers vector are unregistered in onDestroy.
 */
package com.solnoza.android.ui.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.comm.Message;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.NoContentResponse;
import com.solnoza.android.service.communication.CommunicationService;
import com.solnoza.android.utilities.ImageUtility;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.utilities.PhotoResultHandler;
import com.solnoza.android.utilities.PhotoTask;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.views.ActionBarView;

import java.util.Vector;

import org.obtebex.android.util.text.Text;

/**
 * Activity for composing and sending a new message to another user.
 */
public class ComposeMessageActivity extends SolnozaContentActivity {

  /**
   * Set from the layout in initializeInformation; sendMessage uses it to show and hide progress.
   */
  private ActionBarView actionBarView;
  // User the message will be sent to.
  private BasicUser recipient;

  /**
   * When a photo response broadcast arrives, this receiver runs placePicture again.
   */
  private PictureRetrievedReceiver pictureRetrievedReceiver = new PictureRetrievedReceiver();
  /**
   * Each pair added here is unregistered in onDestroy.
   */
  private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.compose_message);

    // grab the recipient from the Intent to use when the message is sent
    final BasicUser passedUser = (BasicUser) this.getIntent().getSerializableExtra(Settings.COMPOSE_RECIPIENT);
    // initializeInformation and placePicture read name, age, city and photo from the recipient, so
    // the Intent has to carry COMPOSE_RECIPIENT for setup to work.
    if (passedUser != null) {
      setRecipient(passedUser);
    }

    initializeInformation();

    // Registers every pair the vector holds once setup has finished.
    for(RecieverFilterPair reciverFilter : receivers){
      this.registerReceiver(reciverFilter.getBroadcastReceiver(), reciverFilter.getIntentFilter());
    }
  }

  /**
   * Sets up the action bar, the recipient details, the message fields and the buttons.
   */
  private void initializeInformation() {

    setActionBarView((ActionBarView) findViewById(R.id.compose_actionbar));

    final LinearLayout noNetworkLayout = (LinearLayout) findViewById(R.id.no_network_layout);
    final RelativeLayout contentLayout = (RelativeLayout)findViewById(R.id.compose_contentlayout);

    // With no network the message content is hidden and the no-network panel is shown; the refresh
    // button wired below reverses this once a network is available.
    if(!AbstractBaseService.isNetworkAvailable(getApplicationContext())) {
      contentLayout.setVisibility(View.GONE);
      noNetworkLayout.setVisibility(View.VISIBLE);
    }

    // placing recipient name and attribute information on top of the screen
    final TextView nameTextView = (TextView) findViewById(R.id.compose_name_TextView);
    final TextView ageLocationTextView = (TextView) findViewById(R.id.compose_ageLocation_TextView);
    final TextView headlineTextView = (TextView) findViewById(R.id.compose_headline_TextView);

    // The pair is registered at once and also stored so that onDestroy can unregister it.
    RecieverFilterPair recieverFilterPair = new RecieverFilterPair(pictureRetrievedReceiver, new IntentFilter(
        Settings.ACTION_PHOTO_RESPONSE));
    this.registerReceiver(recieverFilterPair.getBroadcastReceiver(), recieverFilterPair.getIntentFilter());
    getReceivers().add(recieverFilterPair);

    placePicture();

    // set up labels for the top of the screen
    final String name = getRecipient().getFirstName();
    final String location = getRecipient().getCity();
    final int age = getRecipient().getAge();
    final String headline = getRecipient().getHeadline();

    if (!Text.isNull(name)) {
      nameTextView.setText(name);
    }
    // Builds text such as "29, Austin". An age of 0 is left out, so a user with no age and no city
    // gets an empty line, and age 29 with no city gives "29, ".
    String ageLocationString = "";

    if (age != 0) {
      ageLocationString += age + ", ";
    }
    if (!Text.isNull(location)) {
      ageLocationString += location;
    }

    ageLocationTextView.setText(ageLocationString);

    if (!Text.isNull(headline)) {
      headlineTextView.setText(headline);
    }

    final EditText bodyEditText = (EditText) findViewById(R.id.compose_body_EditText);
    final EditText subjectEditView = (EditText) findViewById(R.id.compose_subject_EditText);

    // if the subject was passed, set it here
    String subject = this.getIntent().getStringExtra(Settings.COMPOSE_SUBJECT);
    if (!Text.isNull(subject)) {
      subjectEditView.setText(subject);
    } else {
      // only need the hint if there is no subject...otherwise just scrolls that text off the edittext, making it pointless to have the hint
      bodyEditText.setHint("Add your message here...");
    }

    // The watcher shows the bottom pane only while the body has text.
    bodyEditText.addTextChangedListener(new BodyTextWatcher());

    final Button sendButton = (Button) findViewById(R.id.send_button);
    sendButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The fields are read when the button is clicked, so the text sent is whatever is in them
        // at that moment.
        sendMessage(getRecipient().getUserId(), bodyEditText.getText().toString(), subjectEditView.getText().toString());
      }

    });

    final Button discardButton = (Button) findViewById(R.id.discard_button);
    discardButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }

    });

    final Button refreshButton = (Button) findViewById(R.id.no_network_button);
    refreshButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(AbstractBaseService.isNetworkAvailable(getApplicationContext())){
            noNetworkLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
          }          
        }
      }); 

  }

  /**
   * Sends a message to the recipient of this compose message screen
   * 
   * @param recipientId
   * @param body
   * @param subject
   */
  protected void sendMessage(final String recipientId, final String body, final String subject) {

    final Button sendButton = (Button) findViewById(R.id.send_button);
    // Disabled here and re-enabled on the UI thread in the finally block whether or not sending
    // succeeds; on success the activity also finishes.
    sendButton.setEnabled(false);
    getActionBarView().showProgress();

    Runnable r = new Runnable() {
      public void run() {
        NoContentResponse response;
        try{

          // If no message is built, the newly created NoContentResponse is what the success check
          // below reads, and no request is sent.
          Message message = Message.createTextMessage(recipientId, null, subject, body, getApplicationContext());
          response = new NoContentResponse();
          if (message != null) {
            response = CommunicationService.instance().sendMessage(message, ComposeMessageActivity.this);
          }
          if (response.isSuccess()) {
            FlurryTracker.track("communication","emailed");
            // Toast and finish are posted to the UI thread because this code runs on the worker
            // thread.
            runOnUiThread(new Runnable() {
              public void run() {
                NotificationUtility.showCustomToast("Message sent to " + getRecipient().getFirstName() + ".",
                    ComposeMessageActivity.this);
                finish();
              }
            });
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
    };
    // The network call runs off the main thread so the screen stays responsive while it waits.
    new Thread(r).start();

  }

  /**
  * Sets the recipient's picture: a default image first, then the primary photo if there is one.
  **/
  private void placePicture() {
    BasicUser user = getRecipient();
    final ImageView picture = (ImageView) findViewById(R.id.compose_picture_ImageView);

    // Anyone not reported as male gets the woman_profile placeholder; the placeholder stays if
    // there is no primary photo or the download returns null.
    if (!getRecipient().isMale(getApplicationContext())) {
      picture.setImageResource(R.drawable.woman_profile);
    } else {
      picture.setImageResource(R.drawable.man_profile);
    }

    PhotoData primaryPhoto = user.getPrimaryPhoto();
    // MEDIUM size on high-density screens, THUMB otherwise.
    ImageTypeEnum imageSizeInt = ImageTypeEnum.MEDIUM;
    if (!ImageUtility.dertermineIsHiDPI(getApplicationContext())) {
      imageSizeInt = ImageTypeEnum.THUMB;
    }
    if (primaryPhoto != null) {
      // PhotoTask runs only when a primary photo exists, and its bitmap replaces the placeholder
      // only if it is not null.
      new PhotoTask(ComposeMessageActivity.this, user.getUserId(), false ) {
        protected void onPostExecute(Bitmap result) {
          super.onPostExecute(result);
          if (result != null) {
            picture.setImageBitmap(result);
          }
        }
      }.execute(new PhotoTaskParams(primaryPhoto, imageSizeInt));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    PhotoResultHandler.handleActivityResult(this, requestCode, resultCode, data);
  }

  private class PictureRetrievedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // placePicture touches the image view, so it is posted to the UI thread.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          placePicture();
        }
      });
    }
  }

  /**
   * Only afterTextChanged acts: typing the first character shows the bottom pane, and deleting the
   * last one hides it again. The other two callbacks do nothing.
   */
  private class BodyTextWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {

      RelativeLayout bottomPane = (RelativeLayout) findViewById(R.id.bottom_pane);
      
      if (s.length() > 0) {
        bottomPane.setVisibility(View.VISIBLE);
      } else {
        bottomPane.setVisibility(View.GONE);
      }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

  }

  @Override
  protected void onDestroy() {

    super.onDestroy();

    // Unregisters each pair recorded in the vector.
    for (RecieverFilterPair reciverFilter : getReceivers()) {
      this.unregisterReceiver(reciverFilter.getBroadcastReceiver());
    }
  }

  // =============================================
  // Getters and Setters
  // =============================================

  private void setRecipient(BasicUser recipient) {
    this.recipient = recipient;
  }

  private BasicUser getRecipient() {
    return recipient;
  }

  public void setActionBarView(ActionBarView actionBarView) {
    this.actionBarView = actionBarView;
  }

  public ActionBarView getActionBarView() {
    return actionBarView;
  }


  private Vector<RecieverFilterPair> getReceivers() {
    return receivers;
  }
}
