/*
 * Parses the JSON reply to a photo upload as album metadata, the same way
 * AlbumMetaDataResponseHandler parses album reads. Supplies an empty AlbumMetaDataResponse when
 * the base handler needs a fresh instance.
 */
package com.solnoza.android.service.user.image;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

public class UploadImageResponseHandler extends AbstractJSONResponseHandler<AlbumMetaDataResponse> {

    public UploadImageResponseHandler(Context context) {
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
