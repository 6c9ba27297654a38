package com.solnoza.android.widgets.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.ui.comm.ComposeMessageActivity;
import com.solnoza.android.ui.comm.IcebreakerActivity;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.utilities.PhotoTask;
import com.solnoza.android.utilities.SavedProfileTask;
import com.solnoza.android.widgets.ShortcutClickListener;

/**
 * One member row of a search result: thumbnail, name, age, city and headline, with an arrow that
 * opens the shortcut panel (save, message, icebreaker, profile). Listeners are wired once, and
 * initializeData rebinds the row to another user, so handlers read getUser() at click time.
 */
public class SearchResultView extends RelativeLayout {

	private BasicUser user;

	private OnClickListener onProfileClickListener;

	/**
	 * The task keeps the user it was started for, so a thumbnail that arrives after the row was
	 * rebound to another user is dropped.
	 */
	private class DownloadThumbTask extends PhotoTask {
		private BasicUser thumbUser;

		public DownloadThumbTask(Context context, BasicUser thumbUser) {
			super(context, thumbUser.getUserId(), false);
			this.thumbUser = thumbUser;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null && thumbUser == getUser()) {
				ImageView photoImageView = (ImageView) findViewById(R.id.searchresult_picture);
				photoImageView.setImageBitmap(result);
			}
		}
	}

	public SearchResultView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.search_result_view, null);
		addView(view);
		// Runs after addView because it finds children by id in the inflated layout.
		registerEvents();
	}

	private void registerEvents() {
		// A tap on the row or on the profile shortcut goes to the profile listener.
		View resultLayout = findViewById(R.id.searchresult_result_layout);
		resultLayout.setOnClickListener(new ProfileClickListener());

		Button profileButton = (Button) findViewById(R.id.searchresult_shortcuts_profile);
		profileButton.setOnClickListener(new ProfileClickListener());

		final ImageView arrowImageView = (ImageView) findViewById(R.id.searchresult_arrow);
		arrowImageView.setOnClickListener(ShortcutClickListener.instance(getContext()));

		Button saveProfileButton = (Button) findViewById(R.id.searchresult_shortcuts_saveprofile);
		saveProfileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new selected state means "now saved". The user keeps it, so a rebound row
				// shows the same state.
				v.setSelected(!v.isSelected());
				BasicUser user = getUser();
				user.setSaved(v.isSelected());

				TextView saveButtonText = (TextView) findViewById(R.id.searchresult_saveButton_TextView);
				String toastString;
				if (v.isSelected()) {
					FlurryTracker.track("shortcuts", "saved");
					saveButtonText.setText("Unsave Profile");
					toastString = user.getFirstName() + "'s profile saved";
				} else {
					FlurryTracker.track("shortcuts", "unsaved");
					saveButtonText.setText("Save Profile");
					toastString = user.getFirstName() + "'s profile unsaved";
				}

				int action = v.isSelected() ? SavedProfileTask.ACTION_ADD : SavedProfileTask.ACTION_DELETE;
				new SavedProfileTask(action, getContext()).execute(user.getUserId());
				// Requires this view's context to be an Activity, or the cast throws.
				NotificationUtility.showCustomToast(toastString, (Activity) getContext());

				// The panel closes and the arrow returns to its unselected look.
				findViewById(R.id.searchresult_shortcuts_layout).setVisibility(GONE);
				arrowImageView.setSelected(false);
			}
		});

		Button messageButton = (Button) findViewById(R.id.searchresult_shortcuts_message);
		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ComposeMessageActivity.class);
				intent.putExtra(Settings.COMPOSE_RECIPIENT, getUser());
				getContext().startActivity(intent);
			}
		});

		Button icebreakerButton = (Button) findViewById(R.id.searchresult_shortcuts_icebreaker);
		icebreakerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), IcebreakerActivity.class);
				intent.putExtra(Settings.USER_ID, getUser().getUserId());
				getContext().startActivity(intent);
			}
		});
	}

	/**
	 * Binds the user to this row and closes a shortcut panel left open by the previous user.
	 *
	 * @param showShortcuts whether the arrow that opens the shortcut panel is shown; it is never
	 *            shown for a user who cannot be viewed
	 */
	public void initializeData(BasicUser user, boolean showShortcuts) {
		setUser(user);

		ImageView photoImageView = (ImageView) findViewById(R.id.searchresult_picture);
		// The gender placeholder shows until the thumbnail arrives; a null bitmap leaves it.
		if (user.isMale(getContext())) {
			photoImageView.setImageResource(R.drawable.man_results);
		} else {
			photoImageView.setImageResource(R.drawable.woman_results);
		}
		PhotoData primaryPhoto = user.getPrimaryPhoto();
		if (primaryPhoto != null) {
			new DownloadThumbTask(getContext(), user).execute(new PhotoTaskParams(primaryPhoto, ImageTypeEnum.THUMB));
		}

		TextView nameTextView = (TextView) findViewById(R.id.searchresult_name);
		nameTextView.setText(user.getFirstName());

		TextView ageTextView = (TextView) findViewById(R.id.searchresult_age);
		ageTextView.setText(Integer.toString(user.getAge()));

		TextView locationTextView = (TextView) findViewById(R.id.searchresult_location);
		locationTextView.setText(user.getCity());

		TextView headlineTextView = (TextView) findViewById(R.id.searchresult_headline);
		headlineTextView.setText(user.getHeadline());

		ImageView arrowImageView = (ImageView) findViewById(R.id.searchresult_arrow);
		arrowImageView.setSelected(false);
		arrowImageView.setVisibility(showShortcuts && user.canBeViewed() ? VISIBLE : GONE);
		findViewById(R.id.searchresult_shortcuts_layout).setVisibility(GONE);

		// The save button's selected state mirrors isSaved, so the click toggle starts from the
		// stored state.
		boolean saved = user.isSaved();
		TextView saveButtonText = (TextView) findViewById(R.id.searchresult_saveButton_TextView);
		saveButtonText.setText(saved ? "Unsave Profile" : "Save Profile");
		findViewById(R.id.searchresult_shortcuts_saveprofile).setSelected(saved);
	}

	private void setUser(BasicUser user) {
		this.user = user;
	}

	private BasicUser getUser() {
		return user;
	}

	public void setOnProfileClickListener(OnClickListener onProfileClickListener) {
		this.onProfileClickListener = onProfileClickListener;
	}

	private OnClickListener getOnProfileClickListener() {
		return onProfileClickListener;
	}

	/**
	 * Forwards to whichever listener is set at click time, passing this row. Does nothing when none
	 * is set.
	 */
	private class ProfileClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (getOnProfileClickListener() != null) {
				getOnProfileClickListener().onClick(SearchResultView.this);
			}
		}
	}
}
