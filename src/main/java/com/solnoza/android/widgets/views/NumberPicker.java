package com.solnoza.android.widgets.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoza.android.R;

/**
 * A vertical number picker: an increment button, the value followed by its units, and a decrement
 * button. Stepping wraps around within the range; holding a button keeps stepping. A value outside
 * the range is shown as given, and the next step brings it into the range.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * Told when the member changes the value.
	 */
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * Time between steps while a button is held, in milliseconds.
	 */
	private static final long REPEAT_DELAY = 300;

	private final TextView input;
	private final View incrementButton;
	private final View decrementButton;

	private int start;
	private int end;
	private int current;
	private String units = "";
	private boolean blank;
	private OnChangedListener onChangedListener;

	public NumberPicker(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

		incrementButton = findViewById(R.id.increment);
		decrementButton = findViewById(R.id.decrement);
		input = (TextView) findViewById(R.id.timepicker_input);

		incrementButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validateInput();
				increment();
			}
		});
		incrementButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				validateInput();
				post(new Repeater(true));
				return true;
			}
		});

		decrementButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validateInput();
				decrement();
			}
		});
		decrementButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				validateInput();
				post(new Repeater(false));
				return true;
			}
		});

		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					validateInput();
				}
			}
		});

		updateView();
	}

	/**
	 * Text shown after the number, e.g. "'" for feet.
	 */
	public void setUnits(String units) {
		this.units = units;
		updateView();
	}

	/**
	 * The lowest and highest values the buttons step through.
	 */
	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		updateView();
	}

	/**
	 * Shows value, even one outside the range, without telling the listener.
	 */
	public void setCurrent(int value) {
		current = value;
		blank = false;
		updateView();
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Shows "-" instead of the value until the member presses a button. getCurrent() keeps the
	 * value it had.
	 */
	public void setBlankDash() {
		blank = true;
		updateView();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		onChangedListener = listener;
	}

	/**
	 * One step up; past the end it goes back to the start. From "-" it first shows the current
	 * value, brought into the range.
	 */
	private void increment() {
		if (blank) {
			changeCurrent(clamp(current));
		} else if (current < start || current >= end) {
			changeCurrent(start);
		} else {
			changeCurrent(current + 1);
		}
	}

	/**
	 * One step down; below the start it goes to the end. From "-" it first shows the current
	 * value, brought into the range.
	 */
	private void decrement() {
		if (blank) {
			changeCurrent(clamp(current));
		} else if (current > end || current <= start) {
			changeCurrent(end);
		} else {
			changeCurrent(current - 1);
		}
	}

	private int clamp(int value) {
		return Math.max(start, Math.min(end, value));
	}

	/**
	 * Sets a value chosen by the member and tells the listener.
	 */
	private void changeCurrent(int value) {
		int oldValue = current;
		current = value;
		blank = false;
		updateView();
		if (onChangedListener != null) {
			onChangedListener.onChanged(this, oldValue, value);
		}
	}

	/**
	 * Takes a number typed into the field when it lies in the range; any other text is replaced by
	 * the value shown before.
	 */
	private void validateInput() {
		String text = input.getText().toString();
		if (text.equals(getDisplayedText())) {
			return;
		}
		try {
			int value = Integer.parseInt(text.replaceAll("[^0-9]", ""));
			if (value >= start && value <= end) {
				changeCurrent(value);
				return;
			}
		} catch (NumberFormatException e) {
			// Not a number; the shown value is restored below.
		}
		updateView();
	}

	private String getDisplayedText() {
		return blank ? "-" : current + units;
	}

	private void updateView() {
		input.setText(getDisplayedText());
	}

	/**
	 * Steps once per REPEAT_DELAY while its button stays pressed.
	 */
	private class Repeater implements Runnable {

		private final boolean up;

		Repeater(boolean up) {
			this.up = up;
		}

		public void run() {
			View button = up ? incrementButton : decrementButton;
			if (button.isPressed()) {
				if (up) {
					increment();
				} else {
					decrement();
				}
				postDelayed(this, REPEAT_DELAY);
			}
		}
	}

}
