package com.solnoza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.store.SearchDataHandler;
import com.solnoza.android.widgets.views.LoadMoreView;
import com.solnoza.android.widgets.views.SearchResultView;

import java.util.Vector;

/**
 * Shows search results as SearchResultView rows. While the search has more pages, a null entry
 * at the end of the list stands for the load-more row, shown as a LoadMoreView.
 */
public class SearchListAdapter extends BaseAdapter {

	private static final int TYPE_USER = 0;
	private static final int TYPE_LOAD_MORE = 1;

	private Context context;

	private Vector<BasicUser> searchResults = new Vector<BasicUser>();

	private OnProfileClickListener onProfileClickListener;

	/**
	 * The row for the null entry. A new one is made for each page, so it never keeps the loading
	 * state of the page before.
	 */
	private LoadMoreView loadMoreView;

	/**
	 * A null list starts the adapter empty.
	 */
	public SearchListAdapter(Context context, Vector<BasicUser> searchResults) {
		this.context = context;
		if (searchResults != null) {
			addUsers(searchResults);
		}
	}

	@Override
	public int getCount() {
		return searchResults.size();
	}

	/**
	 * Returns null for the load-more row.
	 */
	@Override
	public BasicUser getItem(int position) {
		return searchResults.get(position);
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
		return getItem(position) == null ? TYPE_LOAD_MORE : TYPE_USER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BasicUser user = getItem(position);

		if (user == null) {
			if (loadMoreView == null) {
				loadMoreView = new LoadMoreView(context);
			}
			loadMoreView.setOnProfileClickListener(new RowClickListener(loadMoreView, position));
			return loadMoreView;
		}

		SearchResultView searchResultView;
		if (convertView == null) {
			searchResultView = new SearchResultView(context);
		} else {
			// getItemViewType keeps load-more rows out of this branch.
			searchResultView = (SearchResultView) convertView;
		}
		searchResultView.initializeData(user, true);
		searchResultView.setOnProfileClickListener(new RowClickListener(searchResultView, position));

		return searchResultView;
	}

	/**
	 * Appends a page of users. The load-more row is moved behind them while the search has more
	 * pages, and dropped once all results are loaded.
	 */
	public void addUsers(Vector<BasicUser> users) {
		searchResults.remove(null);
		loadMoreView = null;

		if (users != null) {
			searchResults.addAll(users);
		}
		if (!SearchDataHandler.instance().isAllResultsLoaded()) {
			searchResults.add(null);
		}

		notifyDataSetChanged();
	}

	public void removeAllUsers() {
		searchResults.clear();
		loadMoreView = null;

		notifyDataSetChanged();
	}

	public void setOnProfileClickListener(OnProfileClickListener onProfileClickListener) {
		this.onProfileClickListener = onProfileClickListener;
	}

	private OnProfileClickListener getOnProfileClickListener() {
		return onProfileClickListener;
	}

	/**
	 * Passes a row's click on with its position and the adapter's list. Does nothing when no
	 * listener is set.
	 */
	private class RowClickListener implements View.OnClickListener {
		private View row;
		private int position;

		public RowClickListener(View row, int position) {
			this.row = row;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (getOnProfileClickListener() != null) {
				getOnProfileClickListener().onClick(row, position, searchResults);
			}
		}
	}

	/**
	 * Receives taps on result rows. searchResults is the adapter's own list, in which a null entry
	 * is the load-more row.
	 */
	public interface OnProfileClickListener {
		public void onClick(View view, int position, Vector<BasicUser> searchResults);
	}
}
