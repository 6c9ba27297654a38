package com.solnoza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.model.user.SavedViewdAdpaterItem;
import com.solnoza.android.service.user.savedprofile.SavedViewedProfileService;
import com.solnoza.android.widgets.views.SavedProfileView;

import java.util.Vector;

/**
 * Shows saved or viewed profiles as SavedProfileView rows, with checkboxes while in edit mode.
 * Each change to the data reports to OnDataSetChanged whether the list is empty.
 */
public class SavedProfilesAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The rows shown: a copy of the caller's list, which a worker thread appends the next page to
	 * while this adapter is still shown (ListView requires the count to change only on the UI
	 * thread, with a notification). Removals are made in both.
	 */
	private Vector<SavedViewdAdpaterItem> items;

	private Vector<SavedViewdAdpaterItem> source;

	private boolean checkBoxVisible;

	private OnDataSetChanged onDataSetChanged;

	public SavedProfilesAdapter(Context context, Vector<SavedViewdAdpaterItem> items) {
		this.context = context;
		this.items = new Vector<SavedViewdAdpaterItem>(items);
		this.source = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SavedViewdAdpaterItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is reused only for the user it already shows. SavedProfileView leaves some state of
	 * the previous user (the new stamp, a late thumbnail), so a row for another user is built new.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SavedViewdAdpaterItem item = getItem(position);

		SavedProfileView savedProfileView;
		if (convertView != null && ((SavedProfileView) convertView).getUser() == item.getBasicUser()) {
			savedProfileView = (SavedProfileView) convertView;
		} else {
			savedProfileView = new SavedProfileView(context);
		}
		// The position also indexes SavedViewedProfileService's list when the row is tapped.
		savedProfileView.initialize(item, isCheckBoxVisible(), position);

		return savedProfileView;
	}

	/**
	 * Redraws the list, then reports whether it is empty.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		reportDataSetState();
	}

	/**
	 * Shows or hides the row checkboxes and redraws the list.
	 */
	public void setCheckBoxVisible(boolean checkBoxVisible) {
		this.checkBoxVisible = checkBoxVisible;
		notifyDataSetChanged();
	}

	private boolean isCheckBoxVisible() {
		return checkBoxVisible;
	}

	/**
	 * Sets the listener and reports the current state to it at once.
	 */
	public void setOnDataSetEmpty(OnDataSetChanged onDataSetChanged) {
		this.onDataSetChanged = onDataSetChanged;
		reportDataSetState();
	}

	private void reportDataSetState() {
		if (onDataSetChanged != null) {
			if (items.isEmpty()) {
				onDataSetChanged.onEmpty();
			} else {
				onDataSetChanged.onNotEmpty();
			}
		}
	}

	/**
	 * Takes the checked items out of the list and the caller's, and returns their users. The users
	 * also leave SavedViewedProfileService's list, so row positions keep matching it.
	 */
	public Vector<BasicUser> removeChecked() {
		Vector<BasicUser> removedUsers = new Vector<BasicUser>();
		Vector<?> profilesList = SavedViewedProfileService.instance().getProfilesList();

		// Walks backwards so that removing index i does not shift the items still to be visited.
		for (int i = items.size() - 1; i >= 0; i--) {
			SavedViewdAdpaterItem item = items.get(i);
			if (item.isChecked()) {
				items.remove(i);
				source.remove(item);
				profilesList.remove(item.getBasicUser());
				removedUsers.add(0, item.getBasicUser());
			}
		}

		notifyDataSetChanged();
		return removedUsers;
	}

	/**
	 * Unchecks every item and redraws the list.
	 */
	public void resetCheckedAll() {
		for (SavedViewdAdpaterItem item : items) {
			item.setChecked(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Told after each change to the data whether the list is empty.
	 */
	public interface OnDataSetChanged {
		public void onEmpty();

		public void onNotEmpty();
	}
}
