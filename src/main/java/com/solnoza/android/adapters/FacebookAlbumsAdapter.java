/*
 * List adapter that renders each FacebookAlbum as a FacebookAlbumView, reusing recycled rows and
 * handing every view its album along with the token given at construction.
 */
package com.solnoza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solnoza.android.model.facebook.FacebookAlbum;
import com.solnoza.android.widgets.views.FacebookAlbumView;

import java.util.Vector;

public class FacebookAlbumsAdapter extends ArrayAdapter<FacebookAlbum> {

	private String fbToken;

	public FacebookAlbumsAdapter(Context context, Vector<FacebookAlbum> data, String token){
		// Passes resource id 0 because getView builds views in code and never inflates a layout.
		super(context, 0, data);
		setFbToken(token);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FacebookAlbumView albumView;

		if (convertView == null) {
			albumView = new FacebookAlbumView(getContext());
		} else {
			// Reuses a recycled row by casting it, which relies on the list recycling only views
			// this adapter created.
			albumView = (FacebookAlbumView) convertView;
		}

		albumView.intializeViews(getItem(position), getFbToken());

		return albumView;
	}

	private void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}

	private String getFbToken() {
		return fbToken;
	}

}
