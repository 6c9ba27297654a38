/*
 * Opens the RegisterActivity dialog with the stored id when the attached view is tapped, through
 * either the touch callback or the click callback. Every touch event also clears the activity's
 * error fields. onTouch returns false, so the view still handles the event itself.
 */
package com.solnoza.android.widgets.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.solnoza.android.ui.RegisterActivity;

public class ShowDialogOnInteractionListener implements View.OnTouchListener, View.OnClickListener {

	private int id;
	private RegisterActivity activity;
	private View requester;
	
	public ShowDialogOnInteractionListener(int id, RegisterActivity activity, View requester) {
		this.setId(id);
		this.setActivity(activity);
		this.setRequester(requester);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger-up event opens the dialog, not the down or move events that come before
		// it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			getActivity().showDialog(getId());			
		}
		
		getActivity().clearErrorFields();
		
		return false;
	}
	
	@Override
	public void onClick(View v) {
		getActivity().showDialog(getId());
	}

	private void setId(int id) {
		this.id = id;
	}

	private int getId() {
		return id;
	}

	private void setActivity(RegisterActivity activity) {
		this.activity = activity;
	}

	private RegisterActivity getActivity() {
		return activity;
	}

	private void setRequester(View requester) {
		this.requester = requester;
	}

	private View getRequester() {
		return requester;
	}

}
