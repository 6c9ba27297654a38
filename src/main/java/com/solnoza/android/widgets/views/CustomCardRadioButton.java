/*
 * Builds a card by inflating the customradiobutton layout into this RelativeLayout and then
 * filling in its label text and image.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;

public class CustomCardRadioButton extends RelativeLayout {

	public CustomCardRadioButton(Context context, String label, int imageID) {
		super(context);
		LayoutInflater userInterface = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout params of the layout's root are not applied.
		View radioButtonInterface = userInterface.inflate(R.layout.customradiobutton, null);
		// Must be added before intialize runs, because findViewById searches only this view's
		// children.
		addView(radioButtonInterface);
		intialize(label, imageID);

	}

	private void intialize(String label, int imageID) {
		TextView labelTextView = (TextView) findViewById(R.id.card_textview);
		ImageView imageView = (ImageView) findViewById(R.id.card_imageview);
		labelTextView.setText(label);
		imageView.setImageResource(imageID);

	}

}
