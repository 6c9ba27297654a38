/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

/**
 * A group of routes for one area of the app (login, users, geo...). AppServer calls register once,
 * before it starts listening.
 */
public interface Routes {

	void register(AppServer server);
}
