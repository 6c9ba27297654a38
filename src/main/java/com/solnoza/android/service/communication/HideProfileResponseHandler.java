/*
 * Handler passed in by hideProfile. Both hooks return null, so neither parseData nor
 * getInstanceOfGeneric builds a HideProfileResponse.
 */
package com.solnoza.android.service.communication;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

public class HideProfileResponseHandler extends AbstractJSONResponseHandler<HideProfileResponse> {
	
	public HideProfileResponseHandler(Context context) {
		super(context);
	}

	@Override
	public HideProfileResponse parseData(String json) throws JSONException {
		return null;
	}

	@Override
	protected HideProfileResponse getInstanceOfGeneric() {
		return null;
	}

}
