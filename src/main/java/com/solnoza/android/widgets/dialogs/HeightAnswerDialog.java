/*
 * An AnswerDialog with two NumberPickers side by side in its centred row, feet limited to 1 to 9
 * and inches to 0 to 11. The getters return the pickers' current values, so a choice of 5'11"
 * reads back as 5 and 11.
 */
package com.solnoza.android.widgets.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.solnoza.android.widgets.views.NumberPicker;

public class HeightAnswerDialog extends AnswerDialog {
	private NumberPicker feet;
	private NumberPicker inches;
	public HeightAnswerDialog(Context context, String question, int defaultFt, int defaultInches) {
		super(context);
		this.setTitle(question);
		
		this.getLayout().setOrientation(LinearLayout.HORIZONTAL);
		this.getLayout().setGravity(Gravity.CENTER_HORIZONTAL);
		this.feet = new NumberPicker(context);
		this.feet.setUnits("'");
		this.feet.setRange(1, 9);
		this.feet.setCurrent(defaultFt);
		this.inches = new NumberPicker(context);
		this.inches.setUnits("\"");
		this.inches.setRange(0, 11);
		this.inches.setCurrent(defaultInches);
		
		this.getLayout().addView(this.feet);
		this.getLayout().addView(this.inches);
	}
	
	public int getFeet() {
		return this.feet.getCurrent();
	}
	
	public int getInches() {
		return this.inches.getCurrent();		
	}
}
