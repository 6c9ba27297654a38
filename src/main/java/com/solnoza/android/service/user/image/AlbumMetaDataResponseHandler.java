/*
 * Turns a photo-album JSON reply into an AlbumMetaDataResponse by delegating to
 * ImageResponseParser.parseAlbumMetaData. getInstanceOfGeneric supplies an empty
 * AlbumMetaDataResponse for the base handler to use.
 */
package com.solnoza.android.service.user.image;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

public class AlbumMetaDataResponseHandler extends AbstractJSONResponseHandler<AlbumMetaDataResponse> {

	public AlbumMetaDataResponseHandler(Context context) {
		super(context);
	}

	@Override
	public AlbumMetaDataResponse parseData(String jsonString)
			throws JSONException {
		return ImageResponseParser.parseAlbumMetaData(jsonString);
	}

	@Override
	protected AlbumMetaDataResponse getInstanceOfGeneric() {
		return new AlbumMetaDataResponse();
	}

	

	
}
