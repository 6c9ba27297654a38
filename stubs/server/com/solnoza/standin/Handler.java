package com.solnoza.standin;

/**
 * Answers one routed request. Throw HttpError for a status the app reads (401, 403, 404...).
 */
@FunctionalInterface
public interface Handler {

	Reply handle(Request request) throws Exception;
}
