/*
 * Turns HTTP replies into UserResponse objects. A body from a successful reply is passed to
 * UserResponseParser together with the stored context. For a failed reply, the status code and any
 * field validation errors are recorded on a response object.
 */
package com.solnoza.android.service.user;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;
import com.solnoza.android.service.ErrorParser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserResponseHandler extends AbstractJSONResponseHandler<UserResponse>
{
  // ===============================================================
  //                        Constants
  // ===============================================================
  private static final Logger log = LoggerFactory.getLogger( UserResponseHandler.class );

  private Context context;

  public UserResponseHandler( Context context )
  {
      super(context);
      // The context is kept here as well as passed to super, because parseData needs it for
      // UserResponseParser.
      setContext( context );
  }

  @Override
  public UserResponse parseData( String jsonResponseBody )
          throws JSONException
  {
    return UserResponseParser.parse( jsonResponseBody, context);
  }

  @Override
  protected UserResponse handleBadResponse( HttpResponse response, UserResponse candidateResponseInstance )
  {
    UserResponse resp = candidateResponseInstance;
    // The caller may pass no candidate, so a fresh empty UserResponse is created to carry the
    // error.
    if( resp == null )
    {
      resp = getInstanceOfGeneric();
    }

    // The status code is set before the body is read, so it survives even if reading or parsing
    // the body fails below.
    resp.setResponseCode( response.getStatusLine().getStatusCode() );
    
    try
    {
      String responseBody = IOUtility.getInputStreamAsString( response.getEntity().getContent() );
      JSONObject responseBody_jsonObject = new JSONObject( responseBody );
      // optJSONArray returns null rather than throwing when the body has no
      // "fieldValidationErrors" array.
      JSONArray errorArray = responseBody_jsonObject.optJSONArray( "fieldValidationErrors");
      resp.setErrors( ErrorParser.parseErrors( errorArray ) );

    }
    catch( IllegalStateException e )
    {
      log.error( "IllegalStateException logging in --->", e );
    }
    catch( IOException e )
    {
      log.error( "IOException logging in --->", e );
    }
    catch( JSONException e )
    {
      log.error( "Error parsing registration errors", e );
    }
    return resp;
  }

  @Override
  protected UserResponse getInstanceOfGeneric()
  {
    return new UserResponse();
  }

  private void setContext( Context applicationContext )
  {
    this.context = applicationContext;
  }

  private Context getContext()
  {
    return context;
  }
}
