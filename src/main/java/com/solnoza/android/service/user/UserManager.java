/*
 * Holds one lazily created UserManager and marks the user's onboarding as complete on the server.
 * markOnboardingComplete builds a JSON update with the COMPLETE status, an iovation value and
 * device attributes, and sends it through UserService.updateUserWithJson. It judges success from
 * the user returned in the response, not from the request itself.
 */
package com.solnoza.android.service.user;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solnoza.android.model.user.User;

import org.apache.log4j.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager
{
  private static final Logger log = Logger.getLogger( UserManager.class );



  // ===========================================================
  //                       Constructors
  // ===========================================================
  static class SingletonHolder
  {
    /**
     * The instance is created when SingletonHolder is first loaded, which is on the first
     * instance() call, and JVM class initialisation makes that creation happen once even across
     * threads.
     */
    static UserManager instance = new UserManager();
  }

  public static UserManager instance()
  {
    return SingletonHolder.instance;
  }

  private UserManager()
  {
  
  }

  public boolean login( String mlmId, String password )
  {
      return false;
  }

  /**
   * Marks the user's onboarding as complete by updating the user with the state set to COMPLETE
   * @return True iff onboarding was marked complete.
   */
  public boolean markOnboardingComplete(Runnable noConnectionRunnable, Context applicationContext) {
      JSONObject jsonObject = new JSONObject();
      JSONObject clientAttributesJsonObject = new JSONObject();

      try {
	  // getDeviceId needs the phone-state permission. Without it this throws SecurityException,
	  // and the update is sent without a device id.
	  TelephonyManager tManager = (TelephonyManager) applicationContext
		  .getSystemService(Context.TELEPHONY_SERVICE);
	  String uid = null;
	  try {
	      uid = tManager.getDeviceId();
	  }
	  catch (SecurityException e) {
	      Log.w("UserManager", "Device id not readable; sent without it", e);
	  }

	  // org.json's put removes the key when the value is null, so a device whose id could not be
	  // read sends clientAttributes without deviceID.
	  clientAttributesJsonObject.put("deviceID", uid);

	  clientAttributesJsonObject.put("deviceOS", "Android");
	  clientAttributesJsonObject.put("deviceOSVersion", android.os.Build.VERSION.RELEASE);
	  clientAttributesJsonObject.put("deviceType", "phone");

	  jsonObject.put("onboardingStatus", "COMPLETE");

	  String iovationValue = UserService.instance().getIovationValue(applicationContext);
	  jsonObject.put("iovationId", iovationValue);

	  jsonObject.put("clientAttributes", clientAttributesJsonObject);
      }
      catch (JSONException e) {
	  e.printStackTrace();
      }
      
      UserResponse response = UserService.instance().updateUserWithJson(jsonObject, noConnectionRunnable, applicationContext);
      if (response != null) {
	  User user = response.getUserInfo();
	  if (user != null) {
	      // Success needs the server's copy of the user to report onboarding complete; a null
	      // response, a response without a user, or a user still not complete all give false.
	      boolean onboardingComplete = Users.isOnboardingComplete(user);
	      if (onboardingComplete) {
		  return true;
	      }
	      else {
		  Log.w("UserManager", "Marking onboarding complete failed for user");
	      }
	  }
      }

      return false;
  }
}
