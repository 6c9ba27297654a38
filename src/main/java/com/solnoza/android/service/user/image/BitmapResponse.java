/*
 * Carries one image in a Response; getBitmap returns null until setBitmap is called, then that
 * same Bitmap.
 */
package com.solnoza.android.service.user.image;

import android.graphics.Bitmap;

import com.solnoza.android.service.Response;

/**
 * A downloaded image.
 */
public class BitmapResponse extends Response {

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
