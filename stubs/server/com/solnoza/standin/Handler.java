/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

/**
 * Answers one routed request. Throw HttpError for a status the app reads (401, 403, 404...).
 */
@FunctionalInterface
public interface Handler {

	Reply handle(Request request) throws Exception;
}
