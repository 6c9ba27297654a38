/*
 * Response that carries the parsed icebreaker questions, filled by IcebreakerResponseHandler. The
 * vector stays null until setIcebreakersVector is called.
 */
package com.solnoza.android.service.communication;

import com.solnoza.android.model.comm.Icebreaker;
import com.solnoza.android.service.Response;

import java.util.Vector;

public class IcebreakersVectorResponse extends Response {
    private Vector<Icebreaker> icebreakersVector;

    public void setIcebreakersVector(Vector<Icebreaker> icebreakersVector) {
        this.icebreakersVector = icebreakersVector;
    }

    public Vector<Icebreaker> getIcebreakersVector() {
        return icebreakersVector;
    }

}
