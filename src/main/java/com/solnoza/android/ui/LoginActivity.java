/*
 * Runs the sign-in screen: it either resumes a recent stored session automatically or shows
 * animated login, register and tour controls. Network work (session check, login, user info,
 * configuration fetch) runs on plain background threads, and every dialog, banner and view change
 * is posted back with runOnUiThread. Both paths end in handleUserInfo, which picks Onboarding or
 * Home, or clears the stored session and relaunches this screen, and then finishes this activity.
 * The progress dialog in loginDialog is shared between the UI thread that shows it and the worker
 * thread that dismisses it.
 */
package com.solnoza.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.SessionInfo;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.ErrorResponse;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.login.ConfigurationResponse;
import com.solnoza.android.service.login.LoginResponse;
import com.solnoza.android.service.login.LoginService;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.widgets.appwidget.SolnozaAppWidgetProvider;

import java.util.List;
import java.util.TimerTask;

import org.obtebex.android.util.text.Text;
import org.obtebex.mobile.util.timer.Timers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginActivity extends Activity {

  private final int MENU_ITEM_1 = 700;
  private final int MENU_ITEM_2 = 701;
  private final int MENU_ITEM_3 = 702;
  /**
   * Shared by all instances; used only to log null responses and missing session or user data.
   */
  private static final Logger log = LoggerFactory.getLogger(LoginActivity.class);
  /**
   * Set just before each background login or session check starts, so worker threads can dismiss
   * the dialog that is currently showing.
   */
  private ProgressDialog loginDialog = null;
  private static final int LOGOUT_NUM_DAYS = 7;

  public LoginActivity() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.login_activity);

    TextView tourTextView = (TextView) findViewById(R.id.tour_TextView);
    // The font is loaded from the app's assets each time the screen is created.
    tourTextView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/desyrel.ttf"));
    // A 1 ms rotation with fillAfter keeps the tour label tilted 5 degrees counter-clockwise, so
    // the animation acts as a static tilt.
    RotateAnimation rotater = new RotateAnimation(0, -5);
    rotater.setDuration(1);
    rotater.setFillEnabled(true);
    rotater.setFillAfter(true);
    tourTextView.startAnimation(rotater);

    ViewStub stub = (ViewStub) findViewById(R.id.login_error_banner_stub);
    // A ViewStub can be inflated only once, so the error banner is created here and kept invisible
    // until showEmailPasswordError reveals it.
    stub.inflate().setVisibility(View.INVISIBLE);

    // 7 days in milliseconds is 604800000L;
    long period = 604800000L;
    String sessionToken = SessionPreferenceService.getSessionToken(getApplicationContext());

    // If network is available and a recent session exists, test its validity
    if ((AbstractBaseService.isNetworkAvailable(getApplicationContext()) && !Text.isNull(sessionToken) && SessionPreferenceService.getSessionLogonTime(getApplicationContext()) > (System.currentTimeMillis() - period))) {

      setLoginDialog(ProgressDialog.show(this, "Logging In", "One moment please..."));
      // The user-info and configuration requests run off the UI thread. handleUserInfo starts the
      // next activity and finishes this one, so the login views are never built on this path.
      new Thread(new Runnable() {
        @Override
        public void run() {
          handleUserInfo(UserService.instance().getInfoMe(null, getApplicationContext())); // potentially send them to Home or Onboarding AND send out Intent to widget
          getConfigurations();
          getLoginDialog().dismiss();
        }
      }).start();
    } else {
      setButtonClicks();
      setPolaroidView();
      setLoginViews();
    }

    TextView forgotPasswordTextview = (TextView) findViewById(R.id.forgotten_pasword);
    String termsString = "Forgot Password?";
    Spannable s = Spannable.Factory.getInstance().newSpannable(termsString);
    // The span covers the whole label (characters 0 to 16), so a tap anywhere on it opens the
    // recovery page.
    s.setSpan(new ForgotClickableSpan(Settings.getCorrectUrl(this) + "/flow/password-recovery"), 0, termsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    forgotPasswordTextview.setText(s);
    forgotPasswordTextview.setMovementMethod(LinkMovementMethod.getInstance());
    // RGB(189, 123, 153); link colour has to be set separately because the text is drawn as a
    // clickable span.
    forgotPasswordTextview.setLinkTextColor(Color.rgb(189, 123, 153));

    // Keep the keyboard hidden
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

  }

  /**
   * Called only from worker threads, after a user-info request. A null response leaves every
   * stored setting unchanged. Otherwise four values (hear-about-us flag, rate-notification flag,
   * login interval, renotify days) are copied into session preferences.
   */
  private void getConfigurations() {
    final ConfigurationResponse configurationResponse = LoginService.instance().getConfigurations(this);

    if (configurationResponse != null) {
      SessionPreferenceService.setShouldShowHear(configurationResponse.shouldShowHearAboutUs(), this);
      SessionPreferenceService.setShowRateNotification(configurationResponse.shouldShowRateNotification(), this);
      SessionPreferenceService.setRateLoginsInterval(configurationResponse.getNotificationLoginsInterval(), this);
      SessionPreferenceService.setRenotifyInterval(configurationResponse.getRenotifiyInDays(), this);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    TextView registerTextView = (TextView) findViewById(R.id.register_TextView);

    // Picks the register label for the new orientation; any non-landscape value, including
    // undefined, gets the portrait text.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      registerTextView.setText(R.string.register_landscape);
    } else {
      registerTextView.setText(R.string.register_portrait);
    }
  }

  /**
   * Only wired on the manual-login path; the auto-resume path never attaches these listeners.
   */
  private void setButtonClicks() {
    Button loginButton = (Button) findViewById(R.id.login_Button);
    loginButton.setOnClickListener(new LoginClickListener());

    Button registerButton = (Button) findViewById(R.id.register_Button);
    registerButton.setOnClickListener(new RegisterClickListener());

    LinearLayout tourButton = (LinearLayout) findViewById(R.id.tour_button_layout);
    tourButton.setOnClickListener(new TourClickListener());
  }

  private void setPolaroidView() {
    // The screen is measured so the polaroid bitmap can be sized to the longer display side.
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    final ImageView polaroid = (ImageView) this.findViewById(R.id.polaroid_ImageView);
    Matrix matrix = new Matrix();
    // A 3 degree clockwise tilt is applied first; the scale below is added after it in the same
    // matrix.
    matrix.postRotate(3);

    Bitmap bitmapOrg = BitmapFactory.decodeResource(this.getResources(), R.drawable.polaroid);
    float newWidth = 0f;
    float newHeight = 0f;

    // Height tracks the longer display side minus 45 px, and width keeps the bitmap's aspect
    // ratio. Example: a 480×800 portrait screen with a 300×400 bitmap gives height 755 and width
    // 0.75 × 755 = 566.25.
    if (display.getHeight() > display.getWidth()) {
      newHeight = display.getHeight() - 45;
      newWidth = ((float) (bitmapOrg.getWidth()) / bitmapOrg.getHeight()) * newHeight;
    } else {
      newHeight = display.getWidth() - 45;
      newWidth = ((float) (bitmapOrg.getWidth()) / bitmapOrg.getHeight()) * newHeight;
    }

    // Both ratios come out equal (1.8875 in the example above), so the image is scaled uniformly
    // and its proportions are kept.
    float ratioX = (float) newWidth / bitmapOrg.getWidth();
    float ratioY = (float) newHeight / bitmapOrg.getHeight();

    matrix.postScale(ratioX, ratioY);
    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);

    polaroid.setImageBitmap(rotatedBitmap);
    // Slides the polaroid down from half its own height above its final position to rest, over one
    // second.
    TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -.5f, Animation.RELATIVE_TO_SELF, -0f);
    translateAnimation1.setDuration(1000);

    // A short white flash: SRC_ATOP tints the image's opaque pixels white, and the filter is
    // cleared 200 ms later. The sleep runs on a helper thread so the UI thread is never blocked.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {

          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              polaroid.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
          });

          Thread.sleep(200);

          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              polaroid.clearColorFilter();
            }
          });
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }).start();

    polaroid.setVisibility(View.VISIBLE);
    polaroid.startAnimation(translateAnimation1);
  }

  private void setLoginViews() {
    findViewById(R.id.heart1_ImageView).setVisibility(View.VISIBLE);
    findViewById(R.id.heart2_ImageView).setVisibility(View.VISIBLE);

    LinearLayout loginLayout = (LinearLayout) this.findViewById(R.id.login_Layout);
    // Fades the login form in over two seconds while it becomes visible.
    Animation fadeAnimation1 = AnimationUtils.loadAnimation(LoginActivity.this, android.R.anim.fade_in);
    fadeAnimation1.setDuration(2000);
    loginLayout.setAnimation(fadeAnimation1);
    loginLayout.setVisibility(View.VISIBLE);

    LinearLayout tourLayout = (LinearLayout) this.findViewById(R.id.tour_button_layout);
    // Slides the tour button down from 80 px above its place over one second.
    Animation slideDownAnimation = new TranslateAnimation(0f, 0f, -80.0f, 0f);
    slideDownAnimation.setDuration(1000);
    tourLayout.setAnimation(slideDownAnimation);
    tourLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Package-private accessors let the anonymous worker runnables reach the shared dialog field.
   */
  void setLoginDialog(ProgressDialog loginDialog) {
    this.loginDialog = loginDialog;
  }

  ProgressDialog getLoginDialog() {
    return loginDialog;
  }

  /**
   * Validates both fields, then logs in on a worker thread and branches on the response: null, 403
   * with errors, or anything else.
   */
  private class LoginClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

      // Clear the error state when either field is touched
      EditText emailView = (EditText) findViewById(R.id.email_EditText);
      EditText passView = (EditText) findViewById(R.id.password_EditText);

      // Fresh touch listeners are attached on every click, replacing any previous ones, so
      // touching either field after a failed attempt clears the error display.
      emailView.setOnTouchListener(new OnEditTextTouchListener());
      passView.setOnTouchListener(new OnEditTextTouchListener());

      final String emailString = emailView.getText().toString();
      final String passString = passView.getText().toString();
      // With either field failing Text.isNull, no request is made and only the inline error banner
      // is shown.
      if (!Text.isNull(emailString) && !Text.isNull(passString)) {

        setLoginDialog(ProgressDialog.show(LoginActivity.this, "Logging In", "One moment please..."));
        new Thread(new Runnable() {

          @Override
          public void run() {

            try {

              // The third argument runs when there is no network. It builds the alert on the
              // calling thread but creates and shows it on the UI thread.
              LoginResponse loginResponse = LoginService.instance().login(emailString,
              passString, new Runnable() { // Runnable for no network

                /**
                 * If there's no network...
                 */
                @Override
                public void run() {

                  final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                  builder.setMessage(getResources().getString(R.string.no_network)).setCancelable(false)
                          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.dismiss();
                    }
                  });

                  runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                      AlertDialog alert = builder.create();
                      alert.show();
                    }
                  });

                }
              }, LoginActivity.this);

              // A null response is only logged; the finally block still dismisses the dialog and
              // the user stays on this screen.
              if (loginResponse == null) {
                log.error("invalid LoginResponse");
              } else if (loginResponse.getResponseCode() == 403) {

                List<ErrorResponse> errorList = loginResponse.getErrors();
                if (errorList != null) {
                  // Only the first error in the list decides the message shown.
                  ErrorResponse errorResponse = errorList.get(0);
                  String errorToDisplay = errorResponse.getMessage();

                  // A blank server message is replaced with a fixed text in an alert, and in that
                  // case the error code is never inspected.
                  if (Text.isNull(errorToDisplay)) {

                    errorToDisplay = "You can not login in at this time. Please visit www.datingapp.example.";

                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(errorToDisplay).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                      }
                    });

                    runOnUiThread(new Runnable() {

                      @Override
                      public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                      }
                    });

                  } else if (errorResponse.getCode().equals("wrongCredentials")) {
                    showEmailPasswordError();
                  } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(errorToDisplay)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                              }// end onClick
                            }); // end setPositiveButton block

                    runOnUiThread(new Runnable() {

                      @Override
                      public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                      }
                    });
                  }

                } // end if errorList != null

              } else { // Any other response code
                // For any code other than 403 the session token and user id are stored before
                // fetching user info, since that request and later sessions depend on them.
                SessionInfo sessionInfo = loginResponse.getSessionInfo();
                UserResponse userResponse = new UserResponse();
                // if sessioninfo in login response is null, we cant logon the user
                // set the session token into Preference Settings
                if (sessionInfo != null) {
                  SessionPreferenceService.setSessionToken(sessionInfo.getToken(), getApplicationContext());
                  SessionPreferenceService.setSessionUserId(sessionInfo.getUserID(), getApplicationContext());
                  userResponse = UserService.instance().getInfoMe(null, LoginActivity.this);
                  getConfigurations();
                } else {
                  log.error("null sessioninfo");
                }
                handleUserInfo(userResponse);
              }
            } finally {

              // Dismisses whichever dialog is current, whether the attempt succeeded, failed or
              // threw.
              if (getLoginDialog() != null) {
                getLoginDialog().dismiss();
              }
            }
          }

        }).start();
      } else {
        showEmailPasswordError();
      } // end if emailPasswordNotNUll

    } // end onClick
  } // end LoginClickListener

  /**
   * Reverses what showEmailPasswordError sets: hides the inline error and clears the selected
   * state on both inputs.
   */
  public void clearErrorFields() {
    findViewById(R.id.login_error).setVisibility(View.GONE);
    findViewById(R.id.email_EditText).setSelected(false);
    findViewById(R.id.password_EditText).setSelected(false);
  }
  // Handle touch events of the EditTexts

  public class OnEditTextTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      clearErrorFields();
      // Returning false leaves the touch unconsumed, so the EditText still takes focus and places
      // the cursor.
      return false;
    }
  }

  /**
   * The error dialog for incorrect email and password.
   */
  private void showEmailPasswordError() {
    // Posted to the UI thread because the 403 wrongCredentials branch calls this from a worker
    // thread.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {

        final View errorBanner = findViewById(R.id.login_error_banner);
        TextView middleText = (TextView) errorBanner.findViewById(R.id.error_TextView2);
        middleText.setText("Invalid username and/or password");
        findViewById(R.id.email_EditText).setSelected(true);
        findViewById(R.id.password_EditText).setSelected(true);
        findViewById(R.id.login_error).setVisibility(View.VISIBLE);
        // Slides the banner in from one full banner height above its place over 500 ms.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
        Animation.RELATIVE_TO_SELF, -0f);
        translateAnimation1.setDuration(500);
        errorBanner.setAnimation(translateAnimation1);
        errorBanner.setVisibility(View.VISIBLE);

        // Hide the banner again after a delay.
        Timers.schedule(new TimerTask() {
          @Override
          public void run() {

            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0f,
                Animation.RELATIVE_TO_SELF, -1f);
                translateAnimation2.setDuration(500);
                errorBanner.setAnimation(translateAnimation2);
                errorBanner.setVisibility(View.GONE);
              }
            });

          }
        }, 3000L); // 3 seconds
      }
    });
  }

  /**
   * Holds the recovery URL and opens it with ACTION_VIEW when the span is tapped, usually in a
   * browser.
   */
  public class ForgotClickableSpan extends ClickableSpan {

    String url = "";

    public ForgotClickableSpan(String url) {
      super();
      this.url = url;

    }

    @Override
    public void onClick(View widget) {
      Intent myIntent = new Intent(Intent.ACTION_VIEW,
      Uri.parse(url));
      startActivity(myIntent);
    }
  }

  /**
   * Determines whether to send the user to Home or Onboarding.
   *
   * @param userResponse the user info response, may be null
   */
  private void handleUserInfo(UserResponse userResponse) {
    // Stays null only on the branches that call clearAndRelaunch, and those branches never reach
    // the startActivity below.
    Intent intentToNavigateTo = null;

    if (userResponse != null) {

      User userInfo = userResponse.getUserInfo();
      if (userInfo != null) {
        String onboardStatus = userResponse.getUserInfo().getOnboardingStatus();

        // Example: status "COMPLETE" goes to Home, while null or "INCOMPLETE" goes to Onboarding.
        // The comparison is case-sensitive.
        if (onboardStatus == null || onboardStatus.equals("INCOMPLETE")) { // missing or incomplete onboarding status goes to Onboarding
          intentToNavigateTo = new Intent(LoginActivity.this, OnboardingActivity.class);
        } else { // If onboarding status is not null and not incomplete then you're good to go
          // Only successful entries to Home are counted. Example: a stored count of 4 becomes 5.
          int numberlogins = SessionPreferenceService.getNumberLogins(getApplicationContext());
          numberlogins += 1;
          SessionPreferenceService.setNumberLogins(numberlogins, getApplicationContext());

          intentToNavigateTo = new Intent(LoginActivity.this, HomeActivity.class);
          intentToNavigateTo.putExtra(Settings.HOME_INTENT, false);

          // Ask the widget to refresh once
          Intent updateIntent = new Intent(this, SolnozaAppWidgetProvider.class);
          updateIntent.putExtra("typeOfClick", "actionUpdateOnce");
          this.sendBroadcast(updateIntent);
        }

        // Both Onboarding and Home refresh the logon time, which restarts the seven-day window
        // onCreate checks before auto-resuming.
        SessionPreferenceService.setSessionLogonTime(getApplicationContext());
        startActivity(intentToNavigateTo);

      } else { // If the response carries no user info
        // A 403, a 404 and every other code take the same action; only the unexpected case is
        // logged first.
        if (userResponse.getResponseCode() == 403 || userResponse.getResponseCode() == 404) { // fail gracefully if we have a 403 or 404 just send them back to the login screen
          clearAndRelaunch();
        } else { // If we have no other condition to check we should log and clear as well
          log.error("Invalid UserInfo: no code caught and user info object is null");
          clearAndRelaunch();
        }
      }
    } else { // If we get a null UserResponse sent back to us
      clearAndRelaunch();
    }

    getLoginDialog().dismiss();
    // Finishing here removes this screen from the back stack on every branch, including the
    // relaunch branches.
    finish();
  }

  /**
   * Replaces the stored token and user id with empty strings and opens a new login screen; the
   * caller finishes the current one.
   */
  private void clearAndRelaunch() {
    SessionPreferenceService.setSessionToken("", getApplicationContext());
    SessionPreferenceService.setSessionUserId("", getApplicationContext());
    Intent relaunchIntent = new Intent(LoginActivity.this, LoginActivity.class);

    startActivity(relaunchIntent);
  }

  /**
   * Opens the tour screen and leaves this activity running underneath it.
   */
  private class TourClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      Intent intentToNavigateTo = new Intent(LoginActivity.this, TourActivity.class);

      startActivity(intentToNavigateTo);

    }
  }

  /**
   * Opens registration; this screen stays on the back stack, so Back returns to login.
   */
  public class RegisterClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

      Intent intentToNavigateTo = new Intent(LoginActivity.this, RegisterActivity.class);
      startActivity(intentToNavigateTo);
    }
  }

}
