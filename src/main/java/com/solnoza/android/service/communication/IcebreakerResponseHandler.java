/*
 * Turns the icebreaker reply into an IcebreakersVectorResponse. It hands the raw body string to
 * MailboxParser.parseIcebreakerQuestions, which expects a top-level array of objects that each
 * have uri and text.
 */
package com.solnoza.android.service.communication;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

public class IcebreakerResponseHandler extends AbstractJSONResponseHandler<IcebreakersVectorResponse> {

    public IcebreakerResponseHandler(Context context) {
        super(context);
    }

    @Override
    public IcebreakersVectorResponse parseData(String jsonString) throws JSONException {
        IcebreakersVectorResponse vectorResponse = new IcebreakersVectorResponse();
        vectorResponse.setIcebreakersVector(MailboxParser.parseIcebreakerQuestions(jsonString));
        return vectorResponse;
    }

    @Override
    protected IcebreakersVectorResponse getInstanceOfGeneric() {
        return new IcebreakersVectorResponse();
    }

}
