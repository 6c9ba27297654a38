/*
 * Height input built from two NumberPicker children, feet limited to 3 through 7 and inches to 0
 * through 11, added to this LinearLayout with feet first. A change in either child, and every call
 * to setFeet, setInches or setBlank, goes through notifyValuesChanged, which reports both current
 * values together to the single registered listener. Nothing is reported during construction,
 * because the listener can only be set afterwards.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HeightPicker extends LinearLayout {

    NumberPicker feetPicker;
    NumberPicker inchesPicker;

    private OnValuesChangedListener onValuesChangedListener;

    public static interface OnValuesChangedListener {
        void onChanged(HeightPicker picker, int feet, int inches);
    }

    public HeightPicker(Context context) {
        this(context, null);
    }

    public HeightPicker(Context context, int defaultFeet, int defaultInches) {
        this(context, null, defaultFeet, defaultInches);
    }

    public HeightPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    /**
     * The defaults are applied before the change listeners are attached, so setting them does not
     * trigger notifyValuesChanged.
     */
    public HeightPicker(Context context, AttributeSet attrs, int defaultFeet, int defaultInches) {
        super(context, attrs);

        feetPicker = new NumberPicker(context);
        feetPicker.setUnits("'");
        feetPicker.setRange(3, 7);
        feetPicker.setCurrent(defaultFeet);

        inchesPicker = new NumberPicker(context);
        inchesPicker.setUnits("\"");
        inchesPicker.setRange(0, 11);
        inchesPicker.setCurrent(defaultInches);

        feetPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                notifyValuesChanged();
            }
        });

        inchesPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                notifyValuesChanged();
            }
        });

        addView(feetPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(inchesPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    }

    protected void notifyValuesChanged() {
        if (onValuesChangedListener != null) {
            // Both values are reported even when only one changed. For example, moving inches from
            // 5 to 6 while feet is 5 sends (5, 6).
            onValuesChangedListener.onChanged(this, feetPicker.getCurrent(), inchesPicker.getCurrent());
        }
    }

    /**
     * Notifies after blanking, reporting whatever getCurrent returns for each picker once it has
     * been blanked.
     */
    public void setBlank(){
        feetPicker.setBlankDash();
        inchesPicker.setBlankDash();
        notifyValuesChanged();
    }
    
    public void setOnValuesChangedListener(OnValuesChangedListener l) {
        onValuesChangedListener = l;
    }

    /**
     * Notifies for programmatic changes too, so a listener cannot tell them apart from user input.
     */
    public void setFeet(int feet) {
        feetPicker.setCurrent(feet);
        notifyValuesChanged();
    }

    public void setInches(int inches) {
        inchesPicker.setCurrent(inches);
        notifyValuesChanged();
    }
}
