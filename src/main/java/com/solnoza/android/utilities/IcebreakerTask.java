package com.solnoza.android.utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.solnoza.android.model.comm.Icebreaker;
import com.solnoza.android.service.communication.CommunicationService;
import com.solnoza.android.service.communication.IcebreakersVectorResponse;

import java.util.Vector;

/**
 * This AsyncTask is used to obtain the list of Icebreakers from the server.
 *
 */
public class IcebreakerTask extends AsyncTask<Void, Void, Vector<Icebreaker>> {

    /** The context */
    private Context context;
    
    /**
     * Constructor for this request
     * @param context the context
     */
    public IcebreakerTask(Context context) {
        this.context = context;
    }
    
    /**
     * Retrieves the Icebreakers returns them in a Vector
     * @param params unused
     * @return Vector<Icebreaker> icebreakers
     */
    @Override
    protected Vector<Icebreaker> doInBackground(Void... params) {
        IcebreakersVectorResponse response =
            CommunicationService.instance().retrieveIcebreakerQuestions(context);
        // No onPostExecute is defined here, so the result is reachable only through get() or by
        // overriding onPostExecute in a subclass.
        return response.getIcebreakersVector();
    }
}
