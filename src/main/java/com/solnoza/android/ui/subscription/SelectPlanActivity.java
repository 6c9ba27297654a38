package com.solnoza.android.ui.subscription;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.subscription.Order;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.subscribe.OrderResponse;
import com.solnoza.android.service.subscribe.SelectPlanResponse;
import com.solnoza.android.service.subscribe.SubscribeService;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaActivity;

import java.util.Vector;

import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A webview for Subscriptions. Behaves like any other webview.
 */
public class SelectPlanActivity extends SolnozaActivity {

    /** Log. */
    private static final Logger log = LoggerFactory.getLogger(SelectPlanActivity.class);

    /** Vector to hold our brodcast receivers. */
    private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();

    /** A flag to check if the link has been loaded. */
    private boolean linkLoaded = false;

    /**
     * Unregister receivers.
     */
    @Override
    protected void onDestroy() {
        // Unregisters every receiver that onCreate registered. The list is filled and registered
        // only in onCreate, so each pair here was registered exactly once.
        super.onDestroy();
        for (RecieverFilterPair pair : getReceivers()) {
            unregisterReceiver(pair.getBroadcastReceiver());
        }        
    }
    
    /**
     * Renders a webview containing the subscription options for the user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectplan_activity);

        // Build and add broadcast receivers.
        getReceivers().add(new RecieverFilterPair(new CompleteOrderListener(),
                new IntentFilter(Settings.SUBSCRIPTION_COMPLETE)));

        // Fetch the webview.
        final WebView planWebview = (WebView) findViewById(R.id.plan_webview);

        // Turn on Javascript just in case there is some for our page
        planWebview.getSettings().setJavaScriptEnabled(true);

        // Load up the selectplans page.
        new Thread(new Runnable() {
            // The plan request runs off the UI thread. All WebView and progress bar work is posted
            // back with runOnUiThread.
            public void run() {
                // Get the URL from the intent.
                String spUrl = getIntent().getStringExtra(Settings.SUBSCRIPTION_SP_URL);

                // Build the default plan selection URL.
                String url = Settings.getCorrectUrl(SelectPlanActivity.this) + Settings.USERS_URL
                        + SessionPreferenceService.getSessionUserId(SelectPlanActivity.this)
                        + Settings.SELECT_PLAN_URL;

                // Use the URL from the intent if one was given.
                if (!Text.isNull(spUrl)) {
                    // A URL passed in the intent replaces the default per-user plan URL entirely.
                    // It is not appended to it.
                    url = spUrl;
                }

                // Call into the service to attempt to get the list of plans.
                final SelectPlanResponse response = SubscribeService.instance().getPlansHTML(
                        SelectPlanActivity.this, url, null);

                // With no response nothing is shown, so the activity just finishes. The progress
                // bar is left as it is.
                if (response != null) {
                    final String plans = response.getPlanSelectionsHTML();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Fetch the progress bar.
                            ProgressBar loading = (ProgressBar) findViewById(R.id.plan_progressbar);

                            // A null or empty plan body also finishes the activity. The progress
                            // bar is still hidden afterwards.
                            if (!Text.isNull(plans)) {
                                // Wrap the plans in html tags if they don't already start with one.
                                if (!Text.startsWith(plans, "<html>")) {
                                    // The markup is percent-encoded before loadData, so characters
                                    // such as '#' or '%' in the HTML are not read as parts of the
                                    // data URL. The "<html>" check is exact and case-sensitive, so
                                    // a body starting with "<HTML>" or a doctype gets wrapped too.
                                    planWebview.loadData(Uri.encode("<html>" + plans
                                            + "</html>"), "text/html", "utf-8");
                                } else {
                                    planWebview.loadData(Uri.encode(plans), "text/html", "utf-8");
                                }

                                // Tracked only when some plan markup was actually loaded.
                                FlurryTracker.track("sub", "selectplan");
                            } else {
                                log.error("PlanSelectionsHTML was null so there is nothing to display. Finishing");
                                finish();
                            }

                            // Hide the progress bar.
                            loading.setVisibility(View.GONE);
                        }
                    });
                } else {
                    log.error("SelectPlanResponse was null so there is nothing to display. Finishing");
                    finish();
                }
            }
        }).start();

        // Intercept our custom url instead of letting the webview load it.
        WebViewClient yourWebClient = new WebViewClient() {
            /**
             * Shows busy on start.
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown for every page load, including links followed inside the plan page.
                findViewById(R.id.plan_progressbar).setVisibility(View.VISIBLE);
            }

            /**
             * Dismisses busy on finish.
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Uses INVISIBLE rather than the GONE set after the first load, so the bar keeps
                // its layout space from here on.
                findViewById(R.id.plan_progressbar).setVisibility(View.INVISIBLE);
            }

            /**
             * Shows a toast on error.
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The WebView's error description is shown to the user as is.
                Toast.makeText(SelectPlanActivity.this, description, Toast.LENGTH_LONG).show();
            }

            /**
             * Intercept and parse our custom URLs.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself.
                boolean success = false;

                // If we caught a custom URL, parse it. Otherwise, delegate to super method.
                if (Text.startsWith(url, "solnoza://")) {
                    // Parse the plan id out of our custom URL.
                    int plansSubstring = url.indexOf("plans/");
                    String planID = url.substring(plansSubstring + 6, url.length());

                    // Create and display a progress dialog.
                    final ProgressDialog planDialog = new ProgressDialog(SelectPlanActivity.this);
                    // Created here because this callback runs on the UI thread. The worker only
                    // shows and dismisses it through runOnUiThread.
                    planDialog.setMessage("Sending plan information");

                    // Send the plan information inside a thread so we can properly display the
                    // loading process.
                    new Thread(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Posted asynchronously, so the order request below starts
                                    // without waiting for the dialog to appear.
                                    planDialog.show();
                                }
                            });

                            // Get the order response.
                            final OrderResponse orderResponse = SubscribeService.instance()
                                    .sendOrderSelection(planID, SelectPlanActivity.this, null);

                            // Dismiss the dialog and start the next activity.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Dismissed before branching, so both success and failure
                                    // clear it.
                                    planDialog.dismiss();

                                    // A null order counts as failure.
                                    Order order = orderResponse.getOrder();
                                    if (order != null) {
                                        // Handle success and move on to the next screen.
                                        Intent intent = new Intent(SelectPlanActivity.this,
                                                BillingInformationActivity.class);
                                        // This activity stays on the back stack. It finishes when
                                        // the SUBSCRIPTION_COMPLETE broadcast reaches
                                        // CompleteOrderListener.
                                        intent.putExtra(Settings.SUBSCRIPTION_ORDER, order);
                                        startActivity(intent);
                                    } else {
                                        // Handle error and dismiss.
                                        // Reset subscription service state.
                                        SubscribeService instance = SubscribeService.instance();
                                        // Same reset as a back-press cancel, so a later
                                        // subscription attempt starts without the cached handler
                                        // or activity class.
                                        instance.setCachedResponseHandler(null);
                                        instance.setActivityClass(null);

                                        // Build a warning and display it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                SelectPlanActivity.this);
                                        // Not cancelable, so the only way out is OK, which also
                                        // finishes this activity.
                                        builder.setMessage(
                                                "There was an error processing your subscription. "
                                                        + "Please try again later.").setCancelable(
                                                false).setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                            int id) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                }
                            });
                        }
                    }).start();
                    // Custom URLs are always consumed, whatever the order result turns out to be.
                    success = true;
                } else {
                    // Make note of the URL load.
                    linkLoaded = true;
                    // Records that a normal link was followed, so the next back press steps back
                    // in the WebView instead of cancelling.
                    success = super.shouldOverrideUrlLoading(view, url);
                }

                return success;
            }
        };

        // Set the webview to our custom webview client.
        planWebview.setWebViewClient(yourWebClient);

        // Register brodcast receivers.
        for (RecieverFilterPair pair : getReceivers()) {
            // Every pair added above is registered here and unregistered in onDestroy.
            registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
        }
    }

    /**
     * Goes back in webview if available or finishes activity. Also broadcasts subscription canceled
     * intent to notify other activities.
     */
    @Override
    public void onBackPressed() {
        // If there was a link loaded and it is not the original webpage,
        // then go back to the previous page.
        if (linkLoaded) {
            final WebView planWebview = (WebView) findViewById(R.id.plan_webview);
            // Goes back only one page. The flag is then cleared, so the next back press cancels
            // even if several links were followed.
            planWebview.goBack();
            linkLoaded = false;
        } else {
            // Reset subscription service state.
            SubscribeService instance = SubscribeService.instance();
            // State is reset and the cancel broadcast sent before super.onBackPressed finishes the
            // activity.
            instance.setCachedResponseHandler(null);
            instance.setActivityClass(null);

            // Notify other activities that the subscription has been canceled.
            final Intent canceledIntent = new Intent(Settings.SUBSCRIPTION_CANCELED);
            sendBroadcast(canceledIntent);

            super.onBackPressed();
        }
    }

    /**
     * @return the receivers
     */
    private Vector<RecieverFilterPair> getReceivers() {
        return receivers;
    }

    /**
     * Completes the order and finishes the current activity.
     */
    private class CompleteOrderListener extends BroadcastReceiver {

        /**
         * Finish on complete.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fired when the order completes, so this screen does not remain behind the later
            // subscription screens.
            finish();
        }
    }
}
