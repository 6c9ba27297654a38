/*
 * A base AlertDialog whose body is a LinearLayout inflated from answer_dialog and shown through
 * setView; subclasses add their input views to that layout through getLayout. Save has an empty
 * listener and Cancel cancels, and both buttons close the dialog.
 */
package com.solnoza.android.widgets.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.solnoza.android.R;

public class AnswerDialog extends AlertDialog {
	/**
	 * The layout that adds options to AlertDialog
	 */
	protected LinearLayout layout;
	public AnswerDialog(Context context) {
        super(context);
        // The cast requires the root of answer_dialog to be a LinearLayout, and the layout must be
        // stored before setView reads it back.
        this.setLayout((LinearLayout)this.getLayoutInflater().inflate(R.layout.answer_dialog, null));
        this.setView(this.getLayout());
        
        /*
         * No action on Save here.
         */
        this.setButton("Save", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
        });
        
        /* 
         * Cancel method to just dismiss the dialog.
         */
        this.setButton2("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				return;
			}
        });
	}

	protected void setLayout(LinearLayout layout) {
		this.layout = layout;
	}
	protected LinearLayout getLayout() {
		return this.layout;
	}
}
