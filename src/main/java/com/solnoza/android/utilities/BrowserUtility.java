package com.solnoza.android.utilities;

import android.content.Context;
import android.content.Intent;

import com.solnoza.android.Settings;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.ui.BrowserActivity;

/**
 * Utility class that handles browser events.
 */
public class BrowserUtility {

    /** String constats for special urls to be treated as such. */
    public static final String URL_HELP = "http://help.sample-site.example/app/answers/list/c/8464/";

    public static final String URL_PRIVACY = "http://www.sample-site.example/privacy/";

    public static final String URL_TERMS = "http://www.sample-site.example/terms/";

    /**
     * Method that launches the browser activity.
     * 
     * @param url
     *            the url to load
     * @param context
     *            the context in which to launch this browser
     */
    public static void launchBrowser(final String url, final Context context) {
        final Intent intent = new Intent(context, BrowserActivity.class);

        // Track Flurry for certain events.
        if (url.equalsIgnoreCase(URL_HELP)) {
            FlurryTracker.track("dashboard", "help");
        }

        intent.putExtra(Settings.URL, url);
        context.startActivity(intent);
    }

    /**
     * Launch browser.
     * @param html
     * @param context
     */
    public static void launchBrowserWithHTML(String html, Context context) {
        // Browser controls stay visible by default.
        launchBrowserWithHTML(html, false, context);
    }

    public static void launchBrowserWithHTML(String html, boolean hideControls, Context context) {
        final Intent intent = new Intent(context, BrowserActivity.class);
        // The markup goes under Settings.URL, the same key launchBrowser uses for an address. The
        // false LOADING_URL flag is what separates the two cases.
        intent.putExtra(Settings.URL, html);
        intent.putExtra(Settings.LOADING_URL, false);
        intent.putExtra(Settings.HIDE_BROWSER_CONTROLS, hideControls);
        context.startActivity(intent);
    }

    /**
     * Return the Truste URL for the browser.
     * 
     * @return the TRUSTe URL
     */
    public static String getTrusteURL() {
        return "http://privacy-policy.truste.com/click-with-confidence/wps/en/www.sample-site.example/seal_s";
    }

    /**
     * Return the Verisign URL for the browser.
     * 
     * @return the Verisign URL
     */
    public static String getVerisignURL() {
        return "https://trustsealinfo.verisign.com/splash?form_file=fdf/splash.fdf&dn=www.sample-site.example&lang=en";
    }

}
