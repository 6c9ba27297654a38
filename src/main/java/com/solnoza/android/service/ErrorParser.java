/*
 * Turns a JSON array of error objects into ErrorResponse entries, one per object and in array
 * order, taking each object's "fieldName" as the code and its "errorMessages" array as the errors.
 */
package com.solnoza.android.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorParser {
  public static List<ErrorResponse> parseErrors(JSONArray jsonArray) throws JSONException
  {
    List<ErrorResponse> errors = new ArrayList<ErrorResponse>();
    // A null array yields an empty list rather than null.
    if ( jsonArray != null ) {
      int errorCount = jsonArray.length();
      
      for(int i = 0; i < errorCount; i++)
      {
        // An element that is not an object, or lacks either key, makes the org.json getters throw
        // JSONException, and no partial list is returned.
        JSONObject error = jsonArray.getJSONObject(i);
        
        String code = error.getString("fieldName");
        JSONArray errorMessages = error.getJSONArray("errorMessages");
        
        ErrorResponse errorResponse = new ErrorResponse(code, errorMessages);
        
        errors.add(errorResponse);
      }
    }
    
    return errors;
  }
  
}
