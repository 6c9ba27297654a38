/*
 * Inflates the solnoza_progressbar layout into a LinearLayout. The two-argument constructor
 * supports XML, and the one-argument constructor passes null attributes.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solnoza.android.R;

public class SolnozaProgressBar extends LinearLayout {

    public SolnozaProgressBar(final Context context) {
        this(context, null);
    }

    public SolnozaProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initializeViews();
    }

    /**
     * Inflated with no parent and then added as the only child, using the layout params that
     * addView supplies by default.
     */
    private void initializeViews(){
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.solnoza_progressbar, null);
        addView(view);
    }
}
