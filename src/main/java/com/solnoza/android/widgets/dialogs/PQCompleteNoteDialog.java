/*
 * A FlingableDialog showing the thankyou_popup layout, with both of its text views set in the
 * desyrel font from the app's assets. The first text view greets the given name, which reaches
 * inflateView as the promptText argument of the FlingableDialog constructor.
 */
package com.solnoza.android.widgets.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnoza.android.R;

import org.obtebex.android.util.text.Text;

public class PQCompleteNoteDialog extends FlingableDialog {

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
	private int deviceX;
	private int deviceY;
    private int startX;
    private int startY;
    private boolean dismissed;

    private OnDismissListener onDismissListener;

	private GestureDetector gestureDetector;
	public PQCompleteNoteDialog(Context context, String name) {
		super(context, name);
	}
	@Override
	protected void inflateView(Context context, String name) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pqnotify = inflater.inflate(R.layout.thankyou_popup, null);
		
        TextView prompt = (TextView) pqnotify.findViewById(R.id.thankyou_name_textview);
        prompt.setTypeface(Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/desyrel.ttf"));

		// A null or blank name gives just "Thanks!"; any other name N gives "Thanks N!".
		if(!Text.isNullOrWhiteSpace(name))
		{
			prompt.setText("Thanks "+name+"!");
		} else
		{
			prompt.setText("Thanks!");
		}
		
        TextView note = (TextView) pqnotify.findViewById(R.id.thankyou_note_textview);
        note.setTypeface(Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/desyrel.ttf"));

		
        // The inflated popup is added as a child of this view, which FlingableDialog.show later
        // places in its own window.
        this.addView(pqnotify);
	}
}
