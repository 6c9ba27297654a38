/*
 * Sends login and configuration requests through the shared AbstractBaseService request methods.
 * Each request is paired with an inner handler that turns the response body into a LoginResponse
 * or ConfigurationResponse via LoginResponseParser. The service is a lazily created singleton,
 * reached through instance().
 */
package com.solnoza.android.service.login;

import android.content.Context;

import com.solnoza.android.Settings;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.AbstractJSONResponseHandler;
import com.solnoza.android.service.FlurryTracker;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginService extends AbstractBaseService
{

    private static LoginService instance;

    private static final Logger log = LoggerFactory.getLogger( LoginService.class );

    /**
     * Builds the instance on first call, with a second null check inside the class lock so that
     * concurrent first calls create only one.
     */
    public static LoginService instance()
    {
        if( instance == null )
        {
            synchronized( LoginService.class )
            {
                if( instance == null )
                {
                    instance = new LoginService();
                }
            }
        }
        return ( instance );
    }

    private LoginService()
    {
    }

    /**
     * Posts {"login": userName, "password": password} as UTF-8 JSON to the login URL.
     * handleNoNetWork is passed unchanged to the base request method.
     */
    public LoginResponse login( final String userName, final String password,
            final Runnable handleNoNetWork, Context context )
    {
    	HttpPost post = new HttpPost(Settings.getCorrectUrl(context) + Settings.LOGIN_URL);
    	
    	JSONObject json = new JSONObject();
		try {
			json.put("login", userName);
			json.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(json.toString(), "UTF-8");
			se.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		// The SSLClientCipher header value comes from Settings and is added to the login request
		// only.
		post.setHeader("SSLClientCipher", Settings.SSLCLIENTCIPHER_VALUE);
		post.setEntity(se);
    	
    	// Uses the JSON variant of the authorized request, while getConfigurations uses
    	// makeAuthorizedRequest.
    	return makeAuthorizedJSONRequest(post, new LoginRequestHandler(context), handleNoNetWork, context);
    }

    public ConfigurationResponse getConfigurations(Context context)
    {
    	String url = Settings.getCorrectUrl(context)
				+ Settings.CONFIGURATIONS_URL;
		HttpGet request = new HttpGet(url);
        // Passes null where login passes a no-network callback, so no such callback is supplied
        // for this request.
        return ( makeAuthorizedRequest(request, new ConfigurationRequestHandler(context), null, context) );
    }

    private final class LoginRequestHandler extends AbstractJSONResponseHandler<LoginResponse>
    {
    	
    	public LoginRequestHandler(Context context) {
			super(context);
		}

		@Override
		public LoginResponse parseData( final String data ) throws JSONException
        {
    		// The tracking event fires before parsing, so it is recorded for every body that
    		// reaches parseData, including validation-error responses.
    		FlurryTracker.track("none", "login");
            return ( LoginResponseParser.parse( data ) );
        }

        @Override
        protected boolean suppressErrorDialogs()
        {
            // Returns true for login, and the configuration handler does the same.
            return ( true );
        }

		@Override
		protected LoginResponse getInstanceOfGeneric() {
			return new LoginResponse();
		}
    }
    
    private final class ConfigurationRequestHandler extends AbstractJSONResponseHandler<ConfigurationResponse>
    {
    	
    	public ConfigurationRequestHandler(Context context) {
			super(context);
		}

		@Override
		public ConfigurationResponse parseData( final String data ) throws JSONException
        {
            return ( LoginResponseParser.parseConfigurations( data ) );
        }

        @Override
        protected boolean suppressErrorDialogs()
        {
            return ( true );
        }

		@Override
		protected ConfigurationResponse getInstanceOfGeneric() {
			return new ConfigurationResponse();
		}
    }
}
