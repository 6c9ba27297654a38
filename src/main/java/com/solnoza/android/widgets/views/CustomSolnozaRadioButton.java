package com.solnoza.android.widgets.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.RadioButton;

import com.solnoza.android.R;

public class CustomSolnozaRadioButton extends RadioButton {

	public CustomSolnozaRadioButton(Context context) {
		super(context);
	}

	/**
	 * When checked, a scaled highlight is drawn behind the label. With a width of 200, the
	 * highlight is 178 wide and drawn from x=24.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (isChecked()) {
			// this sets the padding of the checkbox to pad the highlight and
			// the
			// checkbox by the text size of the checkbox
			setPadding(33, 7, 0, 7);
			Bitmap highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_highlight);
			Bitmap highlightScaledBitmap = Bitmap.createScaledBitmap(highlightBitmap, (int) getWidth() - 22, getHeight(), true);
			canvas.drawBitmap(highlightScaledBitmap, 24, 5, getPaint());
		}

		// super draws after the highlight, so the button and text appear on top of it.
		super.onDraw(canvas);
	}

}
