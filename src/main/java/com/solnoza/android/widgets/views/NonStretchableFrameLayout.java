/*
 * Frame layout whose size comes from its background's minimum size or from exact measure specs,
 * never from its children or from AT_MOST limits.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NonStretchableFrameLayout extends FrameLayout {

    public NonStretchableFrameLayout(Context context) {
        super(context);
    }

    public NonStretchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonStretchableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with a background minimum of 48x32, a width spec of EXACTLY 100 and a
        // height spec of AT_MOST 200, the view measures 100x32. With no background and no exact
        // spec, it measures 0 in that dimension.
        Drawable d = getBackground();
        int width = 0;
        int height = 0;

        // Start from the background's minimum size
        if (d != null) {
            width = d.getMinimumWidth();
            height = d.getMinimumHeight();
        }

        // An exact measure spec overrides the background's minimum size.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        }

        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        // Both specs are converted to EXACTLY so that FrameLayout measures its children within
        // this fixed size instead of wrapping them.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
