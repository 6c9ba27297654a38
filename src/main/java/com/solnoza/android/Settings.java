/*
 * Holds app-wide constants and three static helpers. The constants are REST paths appended to a
 * base URL, intent extra and broadcast action names passed between screens, and mailbox type
 * codes. The helpers build the HTTP Authorization header, return the session's base URL and build
 * the User-Agent string. The header and base URL are read from SessionPreferenceService on every
 * call, so they follow whatever session is stored, while the User-Agent is computed once and
 * cached in a static field. The strings are static but not final, so any code can reassign them at
 * runtime.
 */
package com.solnoza.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solnoza.android.service.SessionPreferenceService;

import org.obtebex.mobile.util.Base64;

public class Settings {

	/**
	 * Null until the first successful getUserAgentString call fills it; after that, every call
	 * returns this cached value.
	 */
	public static String userAgentString;
	
	//Environment URL's
	public static String PRODUCTION_URL = "https://www.service.example";
	/**
	 * Alternative base URL over plain HTTP to a private 10.x address. The helpers below take the
	 * base URL from the session instead.
	 */
	public static String RUNWAY3_URL = "http://10.0.255.218";

	//Service paths
	public static String LOGIN_URL               = "/public-v1/login";
	/**
	 * Ends with a slash so a further segment can be appended directly, as PROFILES_URL does to
	 * form "/public-v1/users/me/saved-users".
	 */
	public static String USERS_URL               = "/public-v1/users/";
	public static String PROFILES_URL            = USERS_URL + "me/saved-users";
	/**
	 * Also ends with a slash so a further path segment can be appended.
	 */
	public static String GEO_URL	             = "/public-v1/geo/countries/";
	public static String SEARCH_URL              = "/public-v1/users";
	public static String ICEBREAKER_URL          = "/public-v1/icebreaker";
	public static String REGISTRATION_URL        = "/public-v1/users/registration";

	public static String SELECT_PLAN_URL		= "/subscription/select-plans";
	public static String ORDERS_URL             = "/orders";

	//Service Param Values
	public static String CONFIGURATIONS_URL     = "/public-v1/configuration/android";
	public static String SSLCLIENTCIPHER_VALUE  = "12312131";

	//Facebook App ID
	public static String FB_APP_ID               = "YOUR_FACEBOOK_APP_ID";

	//Intent and Notification Constants
	public static String REGISTRATION_INFORMATION          = "registrationInformation";
	public static String REGISTRATION_BROADCAST             = "registrationBroadcast";
	public static String REGISTRATION_STARTBOARDING_BROADCAST= "registrationBoardingBroadcast";
	public static String EMAIL_UPDATES            		   = "emailUpdates";
	public static String QUESTION_PASSED				   = "questionPassed";
	public static String QUESTIONVIEW_PASSED			   = "questionViewPassed";
	public static String UPDATE							   = "update";
	public static String IS_MY_PROFILE					   = "isMyProfile";
	public static String USER_ID						   = "userId";
	public static String CURRENT_USER_INDEX				   = "currentUserIndex";
	public static String BOX_INTENT						   = "boxIntent"; 
	public static String BOX_CHECKED					   = "boxChecked";
	public static String BOX_POSITION					   = "boxPosition";
	public static String GEO_INTENT						   = "geoInent";
	public static String GEO_CITY_VECTOR				   = "geoCityVector";
	public static String GEO_STATE						   = "geoState";
	public static String GEO_COUNTRIES					   = "geoCountries";
	public static String GEO_COUNTRY					   = "geoCountry";
	public static String PICTURE_URL                       = "pictureUrl";
	public static String PICTURE_CAPTION                   = "pictureCaption";
	public static String ABOUTME_QUESTION_VIEW             = "aboutMeQuestionView";
	public static String HOME_INTENT					   = "homeIntent";
	public static String SEARCH_COUNT					   = "searchCount";
	public static String SEARCH_RESULT_IDS				   = "searchURLs";
	public static String USER							   = "user";
	public static String SAVED_SEARCHES_VECTOR             = "savedSearchesVector";
	public static String ACTION_SAVED_SEARCHES             = "savedSearchesIntent";
	public static String ACTION_SAVED_SEARCH               = "actionPrimarySearch";
	public static String ACTION_SEARCH_REQUEST             = "actionSearchRequest";
	public static String ACTION_SEARCH_RESPONSE            = "actionSearchResponse";
	public static String ACTION_PHOTO_RESPONSE             = "actionPhotoResponse";
	public static String PHOTO				               = "photo";
	public static String SEARCH_RESULT                     = "searchResult";
	public static String IS_NEW_SEARCH                     = "isNewSearch";
	public static String SEARCHPARAMS_PASSED               = "searchParamsPassed";
	public static String SAVED_SEARCH                      = "primarySavedSearch";
	public static String GO_TO_REFINE                      = "goToRefine";
	public static String SHOW_RESULTS					   = "showResults";
	public static String RETURNED_BUNDLE                   = "returnedBundle";
	public static String INDEX                             = "index";
	public static String COMPOSE_RECIPIENT                 = "composeRecipient";
	public static String COMPOSE_SUBJECT                   = "composeSubject";
	public static String ALBUM_DATA                        = "albumData";
	public static String CONVERSATION_INDEX                = "conversationIndex";
	public static String MAIL_TYPE                         = "mailType";
	public static String PASSED_MAILBOXACTIVITY            = "passedMailboxActivity";
	public static String ONLYNEW                           = "onlyNew";
	public static String MSG_FILTER						   = "msgFilter";
	public static String SHOW_PROFILE_BAR					= "showProfileBar";
	public static String USER_NAME = "userName";
	public static String LOAD_MORE = "loadMore";
	public static String SAVED_VIEW_MODE = "savedViewMode";
	public static String URL = "url";
	public static String LOADING_URL = "loadingURL";
	public static String HIDE_BROWSER_CONTROLS = "hideBrowserControls";
	public static String ACTIVITY_ID = "activityId";
	public static String HOME_REFRESH = "homeRefresh";

	//Constants for facebook
	public static String FACEBOOK_TOKEN_ID				  = "facebookPictureID";
	public static String FACEBOOK_ALBUM_ID				  = "facebookAlbumID";
	public static String FACEBOOK_REMOVE_PICTURES	      = "facebookRemovePictures";
	public static String FACEBOOK_PICTURE_ID			  = "facebookPictureID";
	public static String FACEBOOK_UPLOAD_FROM_DIALOG	  = "facebookUploadFromDialog";
	public static String FACEBOOK_THUMBS_INTNET			  = "facebookThumbsIntent";
	public static String FACEBOOK_THUMBS_VECTOR			  = "facebookThumbsVector";
	public static String FACEBOOK_REMOVE_PROGRESS		  = "facebookRemoveProgress";
	public static String REMOVE_NEW_BADGE                = "removeNewBadge";
	public static String FACEBOOK_CLOSE_ME				  = "facebookCloseMe";

	public static String FREE_MEMORY = "freeMemoryPlease";

	//Subscription Constants
	public static String SUBSCRIPTION_SP_URL            = "subscriptionSPURL";
	public static String SUBSCRIPTION_CANCELED          = "subscriptionCanceled";
	public static String SUBSCRIPTION_COMPLETE			= "subscriptionComplete";
	public static String SUBSCRIPTION_ORDER				= "subscriptionOrder";
	public static String SUBSCRIPTION_CVN_FLAG          = "subscriptionCVNFlag";
	public static String SUBSCRIPTION_FOCUS_ADDRESS     = "subscriptionFocusAddress";
	public static String SUBSCRIPTION_FOCUS_PAYMENT     = "subscriptionFocusPayment";
	
	public static String CLOSE_ACTIVITIES = "closeActivities";
	
	public static String UPDATE_QUESTIONVIEW = "updateQuestionview";
	public static String UPDATE_QUESTION_ANSWER = "updateQuestionview";
	
	//Mailbox types and result codes
	public static final int MAILBOX_TEXT                 = 1;
	public static final int MAILBOX_ICEBREAKER           = 2;
	public static final int MAILBOX_LIKENUDGE            = 3;
	public static final int RESULT_FAILED                = 1;

	/**
	 * Builds an HTTP Basic header value from the stored session user id and token joined by a
	 * colon. For example, user 42 and token abc give "42:abc", which is Base64-encoded and
	 * prefixed with "Basic ". The bytes come from String.getBytes() with the platform default
	 * charset. A null id or token becomes the literal text "null" in the pair.
	 */
	public static  String getBasicAuthString(Context context) {
		String credentials = SessionPreferenceService.getSessionUserId(context) + ":" + SessionPreferenceService.getSessionToken(context);

		return "Basic " + new String(Base64.encode(credentials.getBytes()));
	}
	
	/**
	 * Returns the base URL saved with the session rather than PRODUCTION_URL or RUNWAY3_URL, so
	 * callers append the service paths above to whatever base URL the session stored.
	 */
	public static String getCorrectUrl(Context context){
		return SessionPreferenceService.getSessionURL(context);
	}
	
	/**
	 * Builds the User-Agent lazily. The first call reads the package version, device model, OS
	 * release and telephony device id, then caches the result; later calls return the cache
	 * without touching the system services.
	 */
	public static String getUserAgentString(Context context){
		if(userAgentString == null){
			try {
				// Looks up this app's own package, so NameNotFoundException arises only if the
				// package manager cannot find the running package.
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String uid = tManager.getDeviceId();
				// Format: Solnoza_Android/<versionName> (<model> OS <release>) Build/<versionCode>
				// Device/<device id>.
				userAgentString = "Solnoza_Android/" + pInfo.versionName + " (" + Build.MODEL+" OS "+Build.VERSION.RELEASE +") Build/"+pInfo.versionCode+" Device/"+uid;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Returns an empty string without caching it, so the next call tries the lookup
				// again.
				return "";
			}
		}
		return userAgentString;
	}
}
