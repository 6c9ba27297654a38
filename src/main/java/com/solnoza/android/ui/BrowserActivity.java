package com.solnoza.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.widgets.SolnozaActivity;

/**
 * The in-app browser. Settings.URL holds an address, or HTML markup when Settings.LOADING_URL is
 * false. A bar with back, forward and refresh buttons sits under the page unless
 * Settings.HIDE_BROWSER_CONTROLS is true, and a progress bar shows while a page loads.
 */
public class BrowserActivity extends SolnozaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);

		Intent intent = getIntent();
		String url = intent.getStringExtra(Settings.URL);
		// launchBrowser does not put LOADING_URL, so a missing flag means an address.
		boolean loadingUrl = intent.getBooleanExtra(Settings.LOADING_URL, true);
		boolean hideControls = intent.getBooleanExtra(Settings.HIDE_BROWSER_CONTROLS, false);

		final WebView webView = (WebView) findViewById(R.id.browser_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this browser rather than in another application.
		webView.setWebViewClient(new BrowserWebViewClient());

		findViewById(R.id.browser_navbar).setVisibility(hideControls ? View.GONE : View.VISIBLE);

		findViewById(R.id.browser_previous_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});

		findViewById(R.id.browser_next_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});

		findViewById(R.id.browser_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		updateNavigationButtons(webView);

		if (loadingUrl) {
			webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}
	}

	/**
	 * Enables back and forward only when the page history allows them.
	 */
	private void updateNavigationButtons(WebView webView) {
		findViewById(R.id.browser_previous_button).setEnabled(webView.canGoBack());
		findViewById(R.id.browser_next_button).setEnabled(webView.canGoForward());
	}

	/**
	 * Shows the progress bar from the start of each page load until it finishes, then refreshes
	 * the back and forward buttons.
	 */
	private class BrowserWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			findViewById(R.id.browser_progressbar).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			findViewById(R.id.browser_progressbar).setVisibility(View.GONE);
			updateNavigationButtons(view);
		}
	}
}
