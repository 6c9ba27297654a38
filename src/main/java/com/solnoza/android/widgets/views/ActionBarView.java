package com.solnoza.android.widgets.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.store.DisplayedNewCountsStore;
import com.solnoza.android.ui.DashboardActivity;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.SearchResultsActivity;
import com.solnoza.android.ui.comm.MailboxActivity;
import com.solnoza.android.widgets.dialogs.PhotoDialog;

/**
 * ActionBarView is a RelativeLayout that displays the application's action
 * bar.
 */
public class ActionBarView extends RelativeLayout {
	/**
	 * These ids are public so that callers can pass them to setSelected.
	 */
	public static final int BUTTON_MAIL = R.id.actionbar_email_button;
	public static final int BUTTON_PICTURE = R.id.actionbar_picture_button;
	public static final int BUTTON_SEARCH = R.id.actionbar_search_button;

	/**
	 * These are the values of the first ActionBarView styleable attribute. Primary removes the
	 * picture button, secondary removes the home button.
	 */
	private static final int TYPE_PRIMARY = 1;
	private static final int TYPE_SECONARDY = 2;

	private ProgressBar progressBar;
	/**
	 * -1 means no mailbox count is known yet.
	 */
	private int mailboxCount = -1;
	/**
	 * This counts nested showProgress calls. The bar stays visible until each one is matched by a
	 * hideProgress.
	 */
	private int progressCount = 0;
	private OnMailboxCountObtainedListener listener;

	/**
	 * Listener that receives the mailbox count once it is known.
	 */

	public interface OnMailboxCountObtainedListener {
		void onCountObtained(int count);
	}

	/**
	 * Does nothing when the button is selected. Otherwise it clears the task back to HomeActivity
	 * and then starts the target activity on top of it.
	 */
	public class ActionBarOnClickListener implements OnClickListener {
		private Class<?> activityClass;

		ActionBarOnClickListener(Class<?> activityClassParam) {
			activityClass = activityClassParam;
		}

		@Override
		public void onClick(View v) {
			if (!v.isSelected()) {

				Intent intentHome = new Intent(getContext(), HomeActivity.class);
				intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(intentHome);

				// For the home target, the clear-top launch alone is enough.
				if (activityClass != HomeActivity.class) {
					Intent intent = new Intent(getContext(), activityClass);
					getContext().startActivity(intent);
				}

			}
		}
	}

	public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBarView, defStyle, 0);
		// Index 0 is the first attribute of the ActionBarView styleable. When it is unset, the bar
		// is primary.
		int activityType = a.getInt(0, TYPE_PRIMARY);
		// All reads must happen before the array is recycled.
		a.recycle();
		initializeViews(activityType);

	}

	public ActionBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionBarView(Context context) {
		this(context, null, 0);
	}

	private void initializeViews(int activityType) {
		LayoutInflater userInterface = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userInterface.inflate(R.layout.action_bar, this);

		// Set progress bar
		setProgressBar((ProgressBar) findViewById(R.id.actionbar_progressbar));

		// Set Action Bar onClick Listeners
		ImageView logo = (ImageView) findViewById(R.id.actionbar_logo);
		LinearLayout buttonLayouts = (LinearLayout) findViewById(R.id.actionbar_buttons_layout);

		Button home = (Button) buttonLayouts.findViewById(R.id.actionbar_home_button);
		Button mailbox = (Button) buttonLayouts.findViewById(BUTTON_MAIL);
		Button search = (Button) buttonLayouts.findViewById(BUTTON_SEARCH);
		Button picture = (Button) buttonLayouts.findViewById(BUTTON_PICTURE);
		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view's context must be an Activity, or this cast fails.
				PhotoDialog.show((Activity) getContext());
			}
		});

		home.setOnClickListener(new ActionBarOnClickListener(DashboardActivity.class));
		logo.setOnClickListener(new ActionBarOnClickListener(HomeActivity.class));
		mailbox.setOnClickListener(new ActionBarOnClickListener(MailboxActivity.class));
		search.setOnClickListener(new ActionBarOnClickListener(SearchResultsActivity.class));

		// The store is not read in the layout editor.
		if (!isInEditMode()) {
			setCounts();
		}

		// Any other value keeps both buttons.
		if (activityType == TYPE_PRIMARY) {
			buttonLayouts.removeView(picture);
		} else if (activityType == TYPE_SECONARDY) {
			buttonLayouts.removeView(home);
		}

	}

	/**
	 * The badge shows the sum of four counts: 2 icebreakers + 1 nudge + 0 texts + 3 likes shows 6.
	 * A sum of zero hides the badge and leaves mailboxCount unchanged. If nothing is stored,
	 * nothing changes.
	 */
	public void setCounts() {
		DisplayedNewCounts newCounts = DisplayedNewCountsStore.instance(getContext()).load();
		if (newCounts != null) {
			int numEmails = newCounts.getIcebreakerCount() + newCounts.getNudgeCount() + newCounts.getTextCount() + newCounts.getLikesCount();
			RelativeLayout actionbarCountLayout = ((RelativeLayout) findViewById(R.id.actionbar_email_count_layout));
			if (numEmails != 0) {
				TextView actionbarCount = ((TextView) findViewById(R.id.actionbar_email_count));

				actionbarCount.setText(Integer.toString(numEmails));
				actionbarCountLayout.setVisibility(View.VISIBLE);
				setMailboxCount(numEmails);
			} else {
				actionbarCountLayout.setVisibility(View.GONE);
			}
		}
	}

	public void showProgress() {
		// Only the 0 to 1 step makes the bar visible. The change is posted to the UI thread, so
		// this can be called from other threads.
		if (progressCount == 0) {
			((Activity) getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getProgressBar().setVisibility(View.VISIBLE);
				}
			});
		}
		progressCount++;
	}

	public void hideProgress() {
		// Only the 1 to 0 step hides the bar. Two showProgress calls need two hideProgress calls.
		if (progressCount == 1) {
			((Activity) getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getProgressBar().setVisibility(View.INVISIBLE);
				}
			});
		}
		progressCount--;
	}

	public void setSelected(int buttonID, boolean selected) {
		// The id must still be in the layout. Primary bars drop the picture button and secondary
		// bars drop the home button.
		View button = findViewById(buttonID);

		button.setSelected(selected);

	}

	public void setOnMailboxCountObtainedListener(OnMailboxCountObtainedListener listenerParam) {
		listener = listenerParam;

		// If a count is already known, the new listener is called at once.
		if (getMailboxCount() > -1) {
			listener.onCountObtained(getMailboxCount());
		}
	}

	private void setMailboxCount(int mailboxCount) {
		this.mailboxCount = mailboxCount;
	}

	public int getMailboxCount() {
		return mailboxCount;
	}

	private void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	private ProgressBar getProgressBar() {
		return progressBar;
	}
}
