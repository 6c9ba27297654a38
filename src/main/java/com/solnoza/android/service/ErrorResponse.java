/*
 * Immutable holder for one error: a code, the JSONArray of messages kept by reference as passed
 * in, and a message string.
 */
package com.solnoza.android.service;

import org.json.JSONArray;

public class ErrorResponse {
  
  private final String code;
  private final JSONArray errorsArray;
  private final String message;

  public ErrorResponse(String code, JSONArray errors) {
    // The two-argument form stores an empty message, so getMessage never returns null from this
    // path.
    this(code, errors,"");
  }
  
  public ErrorResponse(String code, JSONArray errors, String message) {
    this.code = code;
    this.errorsArray = errors;
    this.message = message;
  }
  
  public String getCode()
  {
    return code;
  }
  
  public JSONArray getErrorsArray()
  {
    return errorsArray;
  }
  
  public String getMessage()
  {
    return message;
  }
  
}
