/*
 * Response subtype for hideProfile that adds no fields of its own.
 */
package com.solnoza.android.service.communication;

import com.solnoza.android.service.Response;

public class HideProfileResponse extends Response {

}
