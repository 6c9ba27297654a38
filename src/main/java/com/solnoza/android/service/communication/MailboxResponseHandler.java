/*
 * Handler used by retrieveFullContent. It hands the reply body to MailboxParser.parse, and
 * getInstanceOfGeneric supplies a fresh, empty MailboxResponse.
 */
package com.solnoza.android.service.communication;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

public class MailboxResponseHandler extends AbstractJSONResponseHandler<MailboxResponse> {
	
	public MailboxResponseHandler(Context context) {
		super(context);
	}
	
	@Override
	public MailboxResponse parseData(String response) throws JSONException {
		return MailboxParser.parse(response);
	}

	@Override
	protected MailboxResponse getInstanceOfGeneric() {
		return new MailboxResponse();
	}
}
