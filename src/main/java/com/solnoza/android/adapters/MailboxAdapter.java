package com.solnoza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.solnoza.android.model.comm.Conversation;
import com.solnoza.android.store.MailboxDataHandler;
import com.solnoza.android.widgets.views.EmailView;

import java.util.Vector;

/**
 * Shows the conversations of the active folder as EmailView rows. While the view-all button is
 * shown, it is one extra row after the last conversation.
 */
public class MailboxAdapter extends BaseAdapter {

	private static final int TYPE_EMAIL = 0;
	private static final int TYPE_VIEW_ALL = 1;

	private Context context;

	/**
	 * The folder list itself, not a copy, so changes to the folder show on the next notify.
	 */
	private Vector<Conversation> activeFolder;

	/**
	 * The folder's size at the last notify: the download threads change the folder before they
	 * notify on the UI thread, and a layout in between must still see the old count.
	 */
	private int folderSize;

	private boolean checkboxDisplayed;

	private boolean showAllButtonVisible;

	private String showAllButtonText;

	private View.OnClickListener onViewAllClickListener;

	public MailboxAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Counts the view-all row too while it is shown. A null folder counts as empty.
	 */
	@Override
	public int getCount() {
		int count = getFolderSize();
		if (isShowAllButtonVisible()) {
			count++;
		}
		return count;
	}

	/**
	 * Returns the conversation at the position, or null for the view-all row.
	 */
	@Override
	public Object getItem(int position) {
		Conversation conversation = null;
		if (position < getFolderSize()) {
			conversation = getActiveFolder().get(position);
		}
		return conversation;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < getFolderSize() ? TYPE_EMAIL : TYPE_VIEW_ALL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_VIEW_ALL) {
			Button viewAllButton;
			if (convertView == null) {
				viewAllButton = new Button(context);
				viewAllButton.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				viewAllButton.setOnClickListener(new ViewAllClickListener());
			} else {
				viewAllButton = (Button) convertView;
			}
			viewAllButton.setText(showAllButtonText);
			return viewAllButton;
		}

		Conversation conversation = getActiveFolder().get(position);
		// The sent box (2) never shows the new marker.
		int currentBox = MailboxDataHandler.instance().getCurrentBox();

		EmailView emailView;
		if (convertView == null) {
			emailView = new EmailView(context, conversation, isCheckboxDisplayed(), currentBox);
		} else {
			emailView = (EmailView) convertView;
			emailView.initialize(conversation, isCheckboxDisplayed(), currentBox);
		}
		return emailView;
	}

	public void setActiveFolder(Vector<Conversation> activeFolder) {
		this.activeFolder = activeFolder;
		folderSize = activeFolder == null ? 0 : activeFolder.size();
	}

	@Override
	public void notifyDataSetChanged() {
		setActiveFolder(getActiveFolder());
		super.notifyDataSetChanged();
	}

	public Vector<Conversation> getActiveFolder() {
		return activeFolder;
	}

	private int getFolderSize() {
		return folderSize;
	}

	/**
	 * Adds or removes the view-all row and redraws the list, since the row count changes.
	 */
	public void showViewAllButton(boolean showAllButtonVisible) {
		this.showAllButtonVisible = showAllButtonVisible;
		notifyDataSetChanged();
	}

	public boolean isShowAllButtonVisible() {
		return showAllButtonVisible;
	}

	public void setShowAllButtonText(String showAllButtonText) {
		this.showAllButtonText = showAllButtonText;
	}

	public void setOnViewAllClickListener(View.OnClickListener onViewAllClickListener) {
		this.onViewAllClickListener = onViewAllClickListener;
	}

	private View.OnClickListener getOnViewAllClickListener() {
		return onViewAllClickListener;
	}

	/**
	 * Shows or hides the deletion checkbox on every row and redraws the list.
	 */
	public void setCheckboxDisplayed(boolean checkboxDisplayed) {
		this.checkboxDisplayed = checkboxDisplayed;
		notifyDataSetChanged();
	}

	private boolean isCheckboxDisplayed() {
		return checkboxDisplayed;
	}

	/**
	 * Forwards to whichever listener is set at click time. Does nothing when none is set.
	 */
	private class ViewAllClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (getOnViewAllClickListener() != null) {
				getOnViewAllClickListener().onClick(v);
			}
		}
	}
}
