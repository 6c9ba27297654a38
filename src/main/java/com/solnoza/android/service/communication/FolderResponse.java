/*
 * Declares an empty class with no fields or methods.
 */
package com.solnoza.android.service.communication;

public class FolderResponse {
}
