/*
 * Supplies full-screen photo pages to a gallery widget, building each page in code as an image
 * view over a progress spinner. getView starts a GalleryPhotoTask for the requested position's
 * large image. preloadBitmaps then downloads the neighbouring positions in plain PhotoTasks whose
 * bitmaps are recycled on arrival. currentPosition, pictureBeingLoaded and refreshNeeded gate when
 * a new load may start, while the per-position downloadRunning and downloadComplete arrays stop
 * duplicate neighbour downloads. The context must be a ViewPictureActivity.
 */
package com.solnoza.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.ui.profile.ViewPictureActivity;
import com.solnoza.android.utilities.ImageUtility;
import com.solnoza.android.utilities.PhotoTask;
import com.solnoza.android.widgets.views.GalleryProgressSpinner;

import java.util.List;
import java.util.Vector;

public class GalleryAdapter extends BaseAdapter implements SpinnerAdapter {

	/**
	 * Base view ids: a page's image view gets IMAGEVIEW_TAG + position and its spinner
	 * PROGRESSBAR_TAG + position. At position 3 the ids are 48882 and 51969.
	 */
	private static final int IMAGEVIEW_TAG = 0xBEEF;
	private static final int PROGRESSBAR_TAG = 0xCAFE;

	private Context context;
	private Vector<PhotoData> photoData;
	private String userId;

	/**
	 * -1 means no page has started loading yet, so the first getView for any position passes the
	 * position check.
	 */
	private int currentPosition = -1;

	private boolean refreshNeeded = false;
	private boolean pictureBeingLoaded;

	/**
	 * Indexed by position. Both arrays are sized from the constructor's list and grown when items
	 * are added or the data set is replaced, so they cover every position.
	 */
	private boolean downloadRunning[];
	private boolean downloadComplete[];

	private OnVMBudgetExceededListener onVMBudgetExceededListener;

	public GalleryAdapter(Context context, String userId, List<PhotoData> photoData){
		setContext(context);
		setUserId(userId);
		// Copies the caller's list into a new Vector, so later changes to that list do not reach
		// the adapter.
		setPhotoData(new Vector<PhotoData>(photoData));

		downloadRunning = new boolean[photoData.size()];
		downloadComplete = new boolean[photoData.size()];
	}

	@Override
	public int getCount() {
		return getPhotoData().size();
	}

	@Override
	public Object getItem(int position) {
		return getPhotoData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPosition(Object item) {
		return getPhotoData().indexOf(item);
	}

	public boolean removeItem(Object item){
		// The flag arrays are not shrunk here; they stay at least as long as the data, so indexing
		// by any remaining position stays in range.
		boolean success = photoData.remove(item);

		if(success)
			notifyDataSetChanged();

		return success;
	}

	public boolean addItem(PhotoData item){
		boolean success = photoData.add(item);

		if(success) {
			growDownloadFlags();
			notifyDataSetChanged();
		}

		return success;
	}

	public void setDataSet(Vector<PhotoData> dataSet){
		// Stores the given Vector itself, unlike the constructor, so the caller and the adapter
		// share it afterwards.
		setPhotoData(dataSet);
		growDownloadFlags();
		notifyDataSetChanged();
	}

	/**
	 * Grows both arrays to getCount() only when they are shorter, copying the old flags. For
	 * example, 3 flags and 5 items give arrays of 5 whose entries 3 and 4 start false.
	 */
	private void growDownloadFlags() {
		if (downloadRunning.length >= getCount())
			return;
		boolean[] running = new boolean[getCount()];
		boolean[] complete = new boolean[getCount()];
		System.arraycopy(downloadRunning, 0, running, 0, downloadRunning.length);
		System.arraycopy(downloadComplete, 0, complete, 0, downloadComplete.length);
		downloadRunning = running;
		downloadComplete = complete;
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		ImageView icon;
		GalleryProgressSpinner spinner;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		PhotoData photoData = getPhotoData().get(position);

		// Only a freshly built page triggers loading; a non-null convertView is returned unchanged
		// with no new task.
		if (view == null) {
			view = createLayoutSkeleton(position);

			// Loads when this position is not the one last started and no load is in flight, or
			// when a refresh was requested. For example, with currentPosition 2 and nothing
			// loading, position 3 loads, while position 2 loads only if refreshNeeded is set.
			if ( (getCurrentPosition() != position && ! isPictureBeingLoaded()) || isRefreshNeeded()) {
				GalleryProgressSpinner progressBar = (GalleryProgressSpinner) view.findViewById(GalleryAdapter.PROGRESSBAR_TAG+position);
				ImageView imageView = (ImageView) view.findViewById(GalleryAdapter.IMAGEVIEW_TAG+position);

				progressBar.setVisibility(View.VISIBLE);

				setCurrentPosition(position);
				// Set before the task starts, so further getView calls skip loading until its
				// onPostExecute clears the flag.
				setPictureBeingLoaded(true);

				new GalleryPhotoTask(getContext(), getUserId(), position, imageView, progressBar)
					.execute(new PhotoTaskParams(photoData, ImageTypeEnum.LARGE));

				preloadBitmaps(position);
			}
		}

		return view;
	}

	/**
	 * Fetches position - 1 and position + 1, skipping whichever side lies past either end, so with
	 * a single photo at position 0 nothing is fetched.
	 */
	public void preloadBitmaps(int position){
		if(position!=0){
			//preload the previous bitmap
			fetchImageIfNotDownloading(position-1);
		}

		if(position!=getCount()-1){
			//preload the forward bitmap
			fetchImageIfNotDownloading(position+1);
		}
	}

	private void fetchImageIfNotDownloading(final int position){
		// Skips positions already fetched or still in flight; a null result leaves
		// downloadComplete false, so a later call retries.
		if(!downloadComplete[position] && !downloadRunning[position]){
			downloadRunning[position] = true;
			new PhotoTask(getContext(), getUserId(),false){
				@Override
				protected void onPostExecute(Bitmap result) {
					if(result != null){
						// The bitmap is recycled at once because nothing displays it; only the
						// completed download is recorded.
						result.recycle();
						downloadComplete[position] = true;
					}
					downloadRunning[position] = false;
				}
			}.execute(new PhotoTaskParams(getPhotoData().get(position), ImageTypeEnum.LARGE));
		}
	}

	public class GalleryPhotoTask extends PhotoTask {

		private int position;
		private ImageView imageView;
		private GalleryProgressSpinner progressBar;

		public GalleryPhotoTask(Context context, String userId, int position, ImageView imageView,
				GalleryProgressSpinner progressBar) {
			// Passes true to PhotoTask when ImageUtility reports the display is not hi-DPI.
			super(context, userId, !ImageUtility.dertermineIsHiDPI(context));
			setPosition(position);
			setImageView(imageView);
			setProgressBar(progressBar);

			getProgressBar().setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				getImageView().setImageBitmap(result);
				getImageView().setVisibility(View.VISIBLE);

				getProgressBar().setVisibility(View.GONE);

				downloadComplete[getPosition()] = true;
				setRefreshNeeded(false);
			}

			// Cleared whether or not a bitmap arrived, so a failed load does not block later
			// pages. On failure the spinner stays visible and the image stays hidden.
			GalleryAdapter.this.setPictureBeingLoaded(false);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setProgressBar(GalleryProgressSpinner progressBar) {
			this.progressBar = progressBar;
		}

		public GalleryProgressSpinner getProgressBar() {
			return progressBar;
		}
	}

	private View createLayoutSkeleton(int position) {
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Rect statusBar = new Rect();
		((ViewPictureActivity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBar);

		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setMinimumWidth(display.getWidth());
		// Subtracts the status bar height twice; for example, an 800 px display with a 25 px top
		// inset gives a minimum height of 750.
		layout.setMinimumHeight(display.getHeight()-statusBar.top*2);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView imageView = new ImageView(getContext());
		imageView.setId(GalleryAdapter.IMAGEVIEW_TAG+position);
		imageView.setLayoutParams(layoutParams);
		imageView.setVisibility(View.GONE);

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);

		GalleryProgressSpinner progressBar = new GalleryProgressSpinner(getContext());
		progressBar.setId(GalleryAdapter.PROGRESSBAR_TAG+position);
		progressBar.setLayoutParams(layoutParams1);

		layout.addView(imageView);
		layout.addView(progressBar);

		return layout;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Vector<PhotoData> getPhotoData() {
		return photoData;
	}

	public void setPhotoData(Vector<PhotoData> photoData) {
		this.photoData = photoData;
	}

	public void setCurrentPosition(int rightPosition) {
		currentPosition = rightPosition;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public static interface OnVMBudgetExceededListener {
		boolean onVMBudgetExceeded();
	}

	public void setOnVMBudgetExceededListener(OnVMBudgetExceededListener onVMBudgetExceededListener) {
		this.onVMBudgetExceededListener = onVMBudgetExceededListener;
	}

	public OnVMBudgetExceededListener getOnVMBudgetExceededListener() {
		return onVMBudgetExceededListener;
	}

	private void setPictureBeingLoaded(boolean pictureLoaded) {
		pictureBeingLoaded = pictureLoaded;
	}

	private boolean isPictureBeingLoaded() {
		return pictureBeingLoaded;
	}

	public void setRefreshNeeded(boolean refreshNeeded) {
		this.refreshNeeded = refreshNeeded;
	}

	private boolean isRefreshNeeded() {
		return refreshNeeded;
	}
}
