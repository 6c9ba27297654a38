/*
 * Builds the account settings screen, a list of rows that each open another app or screen on
 * click. The rows share text, send a feedback email carrying device details, open the app store
 * page, the tour or a help page in the browser, and log out. onStart logs a tracking event each
 * time the screen becomes visible, while onCreate starts the tracking session and wires every
 * listener. setArrowTouch mirrors a row's press state onto its arrow image and lets the touch
 * continue on to the row's click listener. Logout clears the stored session token and user id,
 * asks the home-screen widget to refresh, opens the login screen and closes the open activities.
 */
package com.solnoza.android.ui.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnoza.android.R;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.ui.LoginActivity;
import com.solnoza.android.ui.TourActivity;
import com.solnoza.android.utilities.BrowserUtility;
import com.solnoza.android.utilities.CloseUtility;
import com.solnoza.android.widgets.SolnozaActivity;
import com.solnoza.android.widgets.appwidget.SolnozaAppWidgetProvider;

public class SettingsActivity extends SolnozaActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the screens opened below, so one visit can
        // log this event more than once.
        FlurryTracker.track("myprofile", "accountsettings");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        FlurryTracker.startSession(this);

        Button emailButton = (Button) findViewById(R.id.settings_share_button);

        // ACTION_SEND with type text/plain lets the user pick any app that accepts plain text; the
        // body resource is parsed as HTML before it is attached.
        emailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.share_subject));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        Html.fromHtml(getResources().getString(R.string.share_body)));
                startActivity(emailIntent);


            }
        });

        RelativeLayout feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stays null if the package lookup fails, in which case the version line below
                // keeps its label but no value.
                PackageInfo pInfo = null;

                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                } catch (PackageManager.NameNotFoundException e) {

                    e.printStackTrace();
                }
                final String htmlNewLine = "<br>";
                // Device details follow the localized feedback text, e.g. "OS Version: 4.4<br>App
                // version: 2.1<br>Solnoza ID: 123".
                StringBuilder debugData = new StringBuilder(getResources().getString(R.string.feedback_body));

                debugData.append("OS Version: ");
                debugData.append(Build.VERSION.RELEASE);
                debugData.append(htmlNewLine);
                debugData.append("App version: ");
                if (pInfo != null) {
                    debugData.append(pInfo.versionName);
                }
                debugData.append(htmlNewLine);
                debugData.append("Solnoza ID: ");
                // The id is whatever the session storage currently holds for the signed-in user.
                debugData.append(SessionPreferenceService.getSessionUserId(getApplicationContext()));

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of addresses; here it holds the single feedback
                // address from resources.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.feedback_subject));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        Html.fromHtml(debugData.toString()));
                startActivity(emailIntent);
            }
        });

        RelativeLayout rateLayout = (RelativeLayout) findViewById(R.id.rate_layout);
        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The market scheme is opened by a store app if one is installed; otherwise the
                // catch below swallows the failure and nothing happens.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.solnoza.android"));
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // no app on the device can open the store link
                }
            }
        });
        ImageView feedbackArrow = (ImageView) findViewById(R.id.feedback_arrow_ImageView);
        // Only the feedback, tour, help and logout rows get the arrow press mirroring; the share
        // button and rate row do not.
        setArrowTouch(feedbackLayout, feedbackArrow);

        RelativeLayout tourLayout = (RelativeLayout) findViewById(R.id.tour_layout);
        tourLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, TourActivity.class);
                startActivity(intent);

            }
        });

        ImageView tourArrow = (ImageView) findViewById(R.id.tour_arrow_ImageView);
        setArrowTouch(tourLayout, tourArrow);

        RelativeLayout helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
        helpLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // BrowserUtility opens the fixed help address using the clicked view's context.
                BrowserUtility.launchBrowser("http://help.sampleapp.example/app/answers/list/c/8464/", v.getContext());

            }
        });
        ImageView helpArrow = (ImageView) findViewById(R.id.help_arrow_ImageView);
        setArrowTouch(helpLayout, helpArrow);

        LinearLayout logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryTracker.track("none", "logout");

                // The token and user id are overwritten with empty strings rather than removed.
                SessionPreferenceService.setSessionToken("", getApplicationContext());
                SessionPreferenceService.setSessionUserId("", getApplicationContext());
                // The explicit intent targets the widget provider with typeOfClick set to
                // actionUpdateOnce, and it is sent only after both session values have been
                // cleared.
                Intent widgetRefresh = new Intent(SettingsActivity.this, SolnozaAppWidgetProvider.class);
                widgetRefresh.putExtra("typeOfClick", "actionUpdateOnce");
                SettingsActivity.this.sendBroadcast(widgetRefresh);

                Intent intentLogoff = new Intent(SettingsActivity.this, LoginActivity.class);
                startActivity(intentLogoff);
                CloseUtility.closeCurrentActivites(getApplicationContext());

            }
        });
        ImageView logoutArrow = (ImageView) findViewById(R.id.logout_arrow_ImageView);
        setArrowTouch(logoutLayout, logoutArrow);
    }

    /**
     * On ACTION_DOWN the arrow shows as pressed; ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE
     * release it, and any other action such as a move leaves it as it was.
     */
    private void setArrowTouch(View view, final ImageView arrow) {

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        arrow.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        arrow.setPressed(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // and with it the click listener, still runs.
                return false;
            }
        });
    }
}
