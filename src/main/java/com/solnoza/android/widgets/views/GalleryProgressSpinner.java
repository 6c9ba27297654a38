/*
 * Wraps the inverse_progressbar_big layout in a LinearLayout: the constructor inflates it with no
 * parent and adds it as the only child, so a spinner can be created from code.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solnoza.android.R;

public class GalleryProgressSpinner extends LinearLayout {

    public GalleryProgressSpinner(Context context){
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.inverse_progressbar_big, null);
        addView(view);
    }
}
