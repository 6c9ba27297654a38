package com.solnoza.android.widgets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that acts as a pressable background. Its pressed state is never passed to its
 * children.
 */
public class NonDispatchView extends LinearLayout {

    public NonDispatchView(Context context) {
        super(context);
    }

    public NonDispatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Ensure that views in this view do not inherit the pressed
        // state from this LinearLayout and therefore change their backgrounds.
        // The NonDispatchView is the background.
        // Pressed states must be set intentionally for views inside of this view.

    }
}
