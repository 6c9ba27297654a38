/*
 * Grid adapter that renders each FacebookPicture as a FacebookPictureGridItem, reusing recycled
 * cells and passing each one its picture with the token given at construction.
 */
package com.solnoza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solnoza.android.model.facebook.FacebookPicture;
import com.solnoza.android.widgets.views.FacebookPictureGridItem;

import java.util.Vector;

public class FacebookPictureGridAdapter extends ArrayAdapter<FacebookPicture> {

	Context context;
	private String fbToken;
	
	public FacebookPictureGridAdapter(Context context, Vector<FacebookPicture> data, String token){
		// Resource id 0 is never used for inflation, since getView creates cells in code.
		super(context, 0, data);
		setFbToken(token);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FacebookPictureGridItem thumbView;

		if (convertView == null) {
			thumbView = new FacebookPictureGridItem(getContext());
		} else {
			// The cast assumes the grid hands back only cells this adapter created.
			thumbView = (FacebookPictureGridItem) convertView;
		}

		thumbView.intializeViews(getItem(position), getFbToken());

		return thumbView;
	}

	private void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}

	private String getFbToken() {
		return fbToken;
	}
}
