/*
 * "Load more" list item: it inflates load_more_layout, and an internal ProfileClickListener on
 * main_layout forwards clicks to whatever listener setOnProfileClickListener last stored.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.solnoza.android.R;

public class LoadMoreView extends RelativeLayout {

    private OnClickListener onProfileClickListener;

    public LoadMoreView(final Context context) {
        super(context);
        initializeViews();
    }

    public void initializeViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.load_more_layout, null);
        addView(view);

        final RelativeLayout mainLayout = ((RelativeLayout) findViewById(R.id.main_layout));
        mainLayout.setOnClickListener(new ProfileClickListener());
    }

    public void setOnProfileClickListener(final OnClickListener onProfileClickListener) {
        this.onProfileClickListener = onProfileClickListener;
    }
    private OnClickListener getOnProfileClickListener() {
        return onProfileClickListener;
    }
    
    /**
     * Looks the listener up at click time, so it can be set or replaced after construction. Clicks
     * are ignored while it is null.
     */
    private class ProfileClickListener implements OnClickListener {
        public void onClick(View v) {
            if(getOnProfileClickListener() != null){
                getOnProfileClickListener().onClick(v);
            }
        }
    }
}
