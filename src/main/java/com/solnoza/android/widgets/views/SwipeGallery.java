package com.solnoza.android.widgets.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.solnoza.android.R;

/**
 * A gallery that moves exactly one item per swipe, whatever the speed of the fling. Each item gets
 * the background given by android:galleryItemBackground in the layout, if one is set.
 */
public class SwipeGallery extends Gallery {

	/** Background resource for every item; 0 leaves the items' own backgrounds. */
	private int galleryItemBackground;

	public SwipeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TourGallery);
		galleryItemBackground = a.getResourceId(R.styleable.TourGallery_android_galleryItemBackground, 0);
		a.recycle();
	}

	/**
	 * A fling to the right shows the previous item and a fling to the left the next one, one step
	 * at a time, the same as the left and right keys.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}

	/**
	 * Sets the item background on each item as the gallery lays it out.
	 */
	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		if (galleryItemBackground != 0) {
			child.setBackgroundResource(galleryItemBackground);
		}
		return super.addViewInLayout(child, index, params, preventRequestLayout);
	}
}
