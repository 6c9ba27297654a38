/*
 * Shows one saved search by name as a tappable row. The caller's click listener handles taps on
 * the whole row, while a touch listener copies the press state onto the arrow icon for visual
 * feedback.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;

public class SavedSearchView extends RelativeLayout {

  public SavedSearchView(Context context,String name,View.OnClickListener clickListener) {

    super(context);
    View view = LayoutInflater.from(getContext()).inflate(R.layout.saved_search,null);
    addView(view);

    TextView nameTextview = (TextView) view.findViewById(R.id.savedsearch_name_TextView);
    final ImageView arrowImageView = (ImageView) view.findViewById(R.id.savedsearch_arrow_ImageView);

    nameTextview.setText(name);
    setOnClickListener(clickListener);

    //Add a click effect on the arrow
    setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Down presses the arrow; up, cancel or outside releases it.
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          arrowImageView.setPressed(true);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
          arrowImageView.setPressed(false);
          break;
        }

        // Returning false leaves the event unconsumed, so the row's normal click handling still
        // runs and the given click listener fires.
        return false;
      }
    });
  }
}
