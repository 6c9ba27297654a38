/*
 * Builds a dashboard screen whose tiles open the app's other screens and whose badges show the
 * session user's photo count and stored new-item counts, inflating a portrait or landscape layout
 * to match the current orientation. onCreate hands both layout ids to setContentView(int, int),
 * which stores them and routes through onConfigurationChanged. That method picks the layout for
 * the orientation and calls initializeViews, which looks up views, attaches click listeners and
 * fills badges. The options menu is rebuilt before every display, and its handlers log the user
 * off, open help, share the app or send feedback mail.
 */
package com.solnoza.android.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.store.DisplayedNewCountsStore;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.comm.MailboxActivity;
import com.solnoza.android.ui.profile.CorkboardActivity;
import com.solnoza.android.ui.subscription.SelectPlanActivity;
import com.solnoza.android.utilities.BrowserUtility;
import com.solnoza.android.utilities.CloseUtility;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.appwidget.SolnozaAppWidgetProvider;

import org.obtebex.android.util.text.Text;

public class DashboardActivity extends SolnozaContentActivity {

	/**
	 * Layout resource ids stored by setContentView(int, int) and read on each orientation change;
	 * until that call they hold 0.
	 */
	private int portraitLayoutId;
	private int landscapeLayoutId;

	/**
	 * Menu item ids, added in onPrepareOptionsMenu and matched in the switch of
	 * onOptionsItemSelected.
	 */
	private final int MENU_ITEM_1 = 700;
	private static final int MENU_ITEM_3 = 702;
	private final int MENU_ITEM_2 = 701;
	private static final int MENU_ITEM_4 = 703;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dashboard_activity, R.layout.dashboard_activity_land);

		// The layout is already inflated here, because runOnUiThread runs its action at once on
		// the UI thread, so initializeViews finds its views; the same method was also just run
		// from within that action.
		this.initializeViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryTracker.track("mainmenu", "mainmenu");
	}

	/**
	 * Stores the two layout ids and then inflates one of them by passing the current configuration
	 * to onConfigurationChanged, so the ids must be set before that call.
	 */
	public void setContentView(int layoutResIDPortrait, int layoutResIDLandscape) {

		this.setPortraitLayoutId(layoutResIDPortrait);
		this.setLandscapeLayoutId(layoutResIDLandscape);

		this.onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Copied into a final local so the anonymous runnable can read it.
		final int orientation = newConfig.orientation;

		runOnUiThread(new Runnable() {

			public void run() {

				// Any orientation other than landscape, including undefined or square, uses the
				// portrait layout.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setContentView(getLandscapeLayoutId());
				} else {
					setContentView(getPortraitLayoutId());
				}
				// Inflating a new layout replaces every view, so the listeners and badges have to
				// be attached again.
				initializeViews();

			}

		});
	}

	private void initializeViews() {
		
		// The session user must be non-null, since its photo count is read below without a check;
		// it is final so the photos and subscribe listeners can capture it.
		final User user = UserStore.instance().loadSessionUser(this);

		LinearLayout newActivityLayout = (LinearLayout) this.findViewById(R.id.dashboard_newactivity);
		newActivityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DashboardActivity.this, HomeActivity.class);
				// With CLEAR_TOP an existing home screen in the task is brought forward and the
				// activities above it are removed; finish also closes the dashboard itself.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		LinearLayout mailboxLayout = (LinearLayout) this.findViewById(R.id.dashboard_mailbox);
		mailboxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DashboardActivity.this, MailboxActivity.class);
				startActivity(intent);
			}
		});
		
		LinearLayout searchLayout = (LinearLayout) this.findViewById(R.id.dashboard_search);
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DashboardActivity.this, SearchResultsActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout myPhotosLayout = (LinearLayout) this.findViewById(R.id.dashboard_myphotos);
		myPhotosLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DashboardActivity.this, CorkboardActivity.class);
				intent.putExtra(Settings.USER, user);
				startActivity(intent);
			}
		});

		LinearLayout viewedYouLayout = (LinearLayout) this.findViewById(R.id.dashboard_whosviewedyou);
		viewedYouLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DashboardActivity.this, SavedViewedProfilesActivity.class);
				// The same target screen is opened in a different mode by the number in this
				// extra: 3 here and 1 for the saved-profiles tile.
				intent.putExtra(Settings.SAVED_VIEW_MODE, 3);
				startActivity(intent);
			}
		});

		LinearLayout savedProfilesLayout = (LinearLayout) this.findViewById(R.id.dashboard_savedprofiles);
		savedProfilesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DashboardActivity.this, SavedViewedProfilesActivity.class);
				intent.putExtra(Settings.SAVED_VIEW_MODE, 1);
				startActivity(intent);
			}
		});

		int photoCount = user.getPhotosCount();

		// A badge shows its number only when the count is positive; for 0 the whole badge layout
		// becomes INVISIBLE, so it still takes its space in the row.
		if (photoCount > 0) {
			TextView myPhotosCountTextView = (TextView) this.findViewById(R.id.dashboard_myphotos_count);
			myPhotosCountTextView.setText(Integer.toString(photoCount));
		} else {
			RelativeLayout myPhotosCountLayout = (RelativeLayout) this
					.findViewById(R.id.dashboard_myphotos_count_layout);
			myPhotosCountLayout.setVisibility(View.INVISIBLE);
		}
		
		DisplayedNewCounts counts = DisplayedNewCountsStore.instance(this).load();

		int viewedCount = counts.getViewedCount();

		if (viewedCount > 0) {
			TextView viewsCountTextView = (TextView) this.findViewById(R.id.dashboard_whosviewedyou_count);
			viewsCountTextView.setText(Integer.toString(viewedCount));
		} else {
			RelativeLayout viewsCountLayout = (RelativeLayout) this
					.findViewById(R.id.dashboard_whosviewedyou_count_layout);
			viewsCountLayout.setVisibility(View.INVISIBLE);
		}

		// The mailbox badge shows the sum of the four kinds, as the action bar's does; for example
		// 2 icebreakers, 1 nudge, 3 texts and 1 like show 7.
		int messageCount = counts.getIcebreakerCount() + counts.getNudgeCount() + counts.getTextCount() + counts.getLikesCount();

		// Any badge that is not hidden shows its count as a plain decimal string.
		if (messageCount > 0) {
			TextView mailboxCountTextView = (TextView) this.findViewById(R.id.dashboard_mailbox_count);
			mailboxCountTextView.setText(Integer.toString(messageCount));
		} else {
			RelativeLayout mailboxCountLayout = (RelativeLayout) this.findViewById(R.id.dashboard_mailbox_count_layout);
			mailboxCountLayout.setVisibility(View.INVISIBLE);
		}

		// The subscribe prompt, its badge and its listener are set only when the user has a
		// subscribe URL; otherwise those views stay as the layout defines them.
		if (!Text.isNull(user.getSubscribURL())) {

			TextView textview = (TextView) findViewById(R.id.dashboard_subscribe_text);

			textview.setText(user.getSubscribText());
			textview.setVisibility(View.VISIBLE);

			RelativeLayout subscribeLayout = (RelativeLayout) this.findViewById(R.id.dashboard_subscribe_text_layout);
			findViewById(R.id.dashboard_subscribe_badge).setVisibility(View.VISIBLE);
			subscribeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(DashboardActivity.this, SelectPlanActivity.class);
					intent.putExtra(Settings.SUBSCRIPTION_SP_URL, user.getSubscribURL());

					startActivity(intent);

				}
			});

		}

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		// Runs before every display of the menu, so the items are cleared first to keep them from
		// being added again each time.
		menu.clear();
		menu.add(0, this.MENU_ITEM_1, 0, "Log Off").setIcon(R.drawable.log_off_icon);
		menu.add(0, this.MENU_ITEM_2, 0, "Help").setIcon(R.drawable.help_icon);
		menu.add(0, MENU_ITEM_3, 0, "Share").setIcon(R.drawable.share_icon);
		menu.add(0, MENU_ITEM_4, 0, "Feedback").setIcon(R.drawable.feedback_icon);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		// Logging off empties the stored session token and user id, sends a broadcast to the app
		// widget provider asking for one update, opens the login screen and then closes the open
		// activities.
		case MENU_ITEM_1:
			FlurryTracker.track("none", "logout");
			SessionPreferenceService.setSessionToken("", getApplicationContext());
			SessionPreferenceService.setSessionUserId("", getApplicationContext());
			Intent widgetRefresh = new Intent(this, SolnozaAppWidgetProvider.class);
			widgetRefresh.putExtra("typeOfClick", "actionUpdateOnce");
			this.sendBroadcast(widgetRefresh);
			Intent intentLogoff = new Intent(DashboardActivity.this, LoginActivity.class);
			startActivity(intentLogoff);
			CloseUtility.closeCurrentActivites(getApplicationContext());
			return true;
		case MENU_ITEM_2:
			BrowserUtility.launchBrowser("http://help.app.example/app/answers/list/c/8464/", this);
			return true;
		case MENU_ITEM_3:
			FlurryTracker.track("dashboard", "share");
			// ACTION_SEND lets the user choose the app that shares the text; the body resource is
			// HTML and is converted to styled text first.
			Intent intentShare = new Intent(Intent.ACTION_SEND);
			intentShare.setType("text/plain");
			intentShare.putExtra(Intent.EXTRA_SUBJECT, getResources()
					.getString(R.string.share_subject));
			intentShare.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources()
					.getString(R.string.share_body)));
			startActivity(intentShare);
			return true;
		case MENU_ITEM_4:
			FlurryTracker.track("dashboard", "feedback");
			// Stays null if the package lookup fails, in which case the "App version: " line is
			// left blank rather than aborting the mail.
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The body is passed through Html.fromHtml, which turns these tags into line breaks;
			// the result ends as "OS Version: …<br>App version: …<br>Solnoza ID: …" after the
			// resource text.
			String htmlNewLine = "<br>";
			StringBuilder bodyBuilder = new StringBuilder(getResources().getString(R.string.feedback_body));
			bodyBuilder.append("OS Version: ");
			bodyBuilder.append(Build.VERSION.RELEASE);
			bodyBuilder.append(htmlNewLine);
			bodyBuilder.append("App version: ");
			if(packageInfo != null){
				bodyBuilder.append(packageInfo.versionName);
			}
			bodyBuilder.append(htmlNewLine);
			bodyBuilder.append("Solnoza ID: ");
			bodyBuilder.append(SessionPreferenceService.getSessionUserId(getApplicationContext()));
			Intent intentFeedback = new Intent(Intent.ACTION_SEND);
			intentFeedback.setType("text/plain");
			// EXTRA_EMAIL takes an array of addresses; here it holds the single address from
			// resources.
			intentFeedback.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources()
				.getString(R.string.feedback_email)});
			intentFeedback.putExtra(Intent.EXTRA_SUBJECT, getResources()
				.getString(R.string.feedback_subject));
			intentFeedback.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyBuilder.toString()));
			
			startActivity(intentFeedback);
			return true;
		}
		// Items other than the four ids above go to the superclass.
		return super.onOptionsItemSelected(item);
	}

	public void setPortraitLayoutId(int portraitLayoutId) {
		this.portraitLayoutId = portraitLayoutId;
	}

	public int getPortraitLayoutId() {
		return portraitLayoutId;
	}

	public void setLandscapeLayoutId(int landscapeLayoutId) {
		this.landscapeLayoutId = landscapeLayoutId;
	}

	public int getLandscapeLayoutId() {
		return landscapeLayoutId;
	}

}
