/*
 * Reports app usage to the Flurry analytics service through static calls only. startSession picks
 * an app key by comparing the stored session URL with the production URL, then pushes the saved
 * session user's age, gender, id and the package version name to FlurryAgent, then opens the
 * session. endSession closes that session for the same context. track sends one named event per
 * call, built from a category and a page constant, with the Android release and the device maker
 * and model attached. The CATEGORY_ and PAGE_ strings are the names callers pass to track and hold
 * no state.
 */
package com.solnoza.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.flurry.android.FlurryAgent;
import com.solnoza.android.Settings;
import com.solnoza.android.model.user.User;
import com.solnoza.android.store.UserStore;

import java.util.HashMap;

import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlurryTracker {
   
   /**
    * Used by startSession to warn when user attributes are skipped and to log a failed version
    * lookup.
    */
   private static final Logger log = LoggerFactory.getLogger(FlurryTracker.class);
   
   //--- Categories
   public static final String CATEGORY_ONBOARDING = "onboarding";
   /**
    * Category values form the third colon-separated segment of the event name built in track, so a
    * colon inside one would split the name into more segments than category and page.
    */
   public static final String CATEGORY_TOUR = "tour";
   public static final String CATEGORY_SHORTCUTS = "shortcuts";
   public static final String CATEGORY_YOURPROFILE = "yourprofile";
   public static final String CATEGORY_SAVEDPROFILES = "savedprofiles";
   public static final String CATEGORY_MAILBOX = "mailbox";
   public static final String CATEGORY_SEARCH = "search";
   public static final String CATEGORY_COMMUNICATION = "communication";
   public static final String CATEGORY_NOTIFICATION = "notification";
   public static final String CATEGORY_MYPROFILE = "myprofile";
   public static final String CATEGORY_SUBSCRIPTION = "sub";
   public static final String CATEGORY_NONE = "none";
   public static final String CATEGORY_DASHBOARD = "dashboard";
	/**
	 * Has the same text as PAGE_MAINMENU, as search, myprofile, savedprofiles and onboarding do in
	 * both groups; track puts category and page in separate segments, so the result is
	 * "solnoza:mobile:mainmenu:mainmenu".
	 */
	public static final String CATEGORY_MAINMENU = "mainmenu";

   //---- Pages
   public static final String PAGE_INTRO = "intro";
   /**
    * Page values form the last segment of the event name and are sent exactly as written, because
    * track neither changes their case nor trims them.
    */
   public static final String PAGE_5QUESTIONS = "5questions";
   public static final String PAGE_PQCOMPLETE = "pqcomplete";
   public static final String PAGE_REG = "reg";
   public static final String PAGE_EMAIL = "email";
   public static final String PAGE_KNOWSOMEONESUCCESSFUL = "knowsomeonesuccessful";
   public static final String PAGE_COLLEGE = "college";
   public static final String PAGE_EDUCATION = "education";
   public static final String PAGE_JOB = "job";
   public static final String PAGE_INCOME = "income";
   public static final String PAGE_MARITALSTATUS = "maritalstatus";
   public static final String PAGE_HAVEKIDS = "havekids";
   public static final String PAGE_WANTKIDS = "wantkids";
   public static final String PAGE_WANTMOREKIDS = "wantmorekids";
   public static final String PAGE_KIDSCOUNT = "kidscount";

   public static final String PAGE_DRINKING = "drinking";
   public static final String PAGE_SMOKING = "smoking";
   public static final String PAGE_RELIGION = "religion";
   public static final String PAGE_FIRSTNAME = "firstname";
   public static final String PAGE_HEIGHT = "height";
   public static final String PAGE_INTERESTS = "interests";
   public static final String PAGE_HEADLINE = "headline";
   public static final String PAGE_HEADLINEPARAGRAPH = "headlineparagraph";
   public static final String PAGE_ETHNICITY = "ethnicity";
   public static final String PAGE_VACATION = "vacation";
   public static final String PAGE_MOVIES = "movies";
   public static final String PAGE_LOCATION = "location";
   public static final String PAGE_PHOTOGALLERY = "photogallery";
   public static final String PAGE_FEEDBACK = "feedback";
   public static final String PAGE_HELP = "help";
   
   public static final String PAGE_MAINMENU = "mainmenu";
   public static final String PAGE_PHOTOVIEWED = "photoviewed";
   public static final String PAGE_PROFILEVIEWED = "profileviewed";
   public static final String PAGE_SENT = "sent";
   public static final String PAGE_THREAD = "thread";
   public static final String PAGE_LIKED = "liked";
   public static final String PAGE_REPLIED = "replied";
   public static final String PAGE_SHOWN = "shown";
   public static final String PAGE_VIEWED = "viewed";
   public static final String PAGE_SAVED = "saved";
   public static final String PAGE_TRASH = "trash";
   public static final String PAGE_UNSAVED = "unsaved";
   public static final String PAGE_ICEBREAKER = "icebreaker";
   public static final String PAGE_ICEBREAKERS = "icebreakers";
   public static final String PAGE_ICEBREAKERSENT = "icebreakersent";
   public static final String PAGE_SEARCHHOME = "searchhome";
   public static final String PAGE_SEARCHRESULTS = "searchresults";
   public static final String PAGE_MYPROFILE = "myprofile";
   /**
    * The constant name and its value differ: events built with PAGE_PHOTOS end in
    * "photoscorkboard".
    */
   public static final String PAGE_PHOTOS = "photoscorkboard";
   public static final String PAGE_PHOTOUPLOAD = "photoupload";
   public static final String PAGE_UPLOADEDPHOTO = "uploadedphoto";
   public static final String PAGE_ONBOARDING = "onboarding";
   public static final String PAGE_SOCIALSETTING = "socialsetting";
   public static final String PAGE_ALI = "ali";
   public static final String PAGE_TELLMEABOUT = "tellmeabout";
   public static final String PAGE_BODYTYPE = "bodytype";
   public static final String PAGE_EYES = "eyes";
   public static final String PAGE_HAIR = "hair";
   public static final String PAGE_CAPTION = "caption";
   public static final String PAGE_MOBILEWEBPAGE = "mobilewebpage";
   public static final String PAGE_FULLSCREENPHOTOS = "fullscreenphotos";
   public static final String PAGE_SCOTT = "scottprofile";
   public static final String PAGE_PHOTOUPLOADED = "photouploaded";
   public static final String PAGE_SHARE = "share";
   public static final String PAGE_INBOX = "inbox";
   public static final String PAGE_COMM = "comm";
   public static final String PAGE_SEARCH = "search";
   public static final String PAGE_NUDGED = "nudged";
   public static final String PAGE_SHOWALL = "showall";
   public static final String PAGE_NUDGES = "nudges";
   public static final String PAGE_EMAILS = "emails";
   public static final String PAGE_PROFILEVIEWS = "profileviews";
   public static final String PAGE_PROFILESAVES = "profilesaves";
   public static final String PAGE_CAPTIONADDED = "captionadded";
   public static final String PAGE_LOGOUT = "logout";
   public static final String PAGE_LOGIN = "login";
   public static final String PAGE_EMAILED = "emailed";
   /**
    * The only mixed-case page value; since track passes names through unchanged, events carry
    * "hearAboutUs" with its capital letters.
    */
   public static final String PAGE_HEAR_ABOUT_US = "hearAboutUs";
   public static final String PAGE_SAVEDPROFILES = "savedprofiles";
   public static final String PAGE_REFINE = "refine";   
   public static final String PAGE_MBMOPTIN = "mbmoptin";
   public static final String PAGE_UPLOADPHOTOPAGE = "uploadphotopage";
   public static final String PAGE_PHOTOSSELECTOPTION = "photosselectoption";
   
   public static final String PAGE_SELECT_PLAN = "selectplan";
   public static final String PAGE_CONFIRM_ORDER = "confirmorder";
   public static final String PAGE_SECURITY_VISAMC = "seccodevisamc";
   public static final String PAGE_SECURITY_AMEX = "seccodeamex";
   public static final String PAGE_ORDER_COMPLETE = "ordercomplete";
   public static final String PAGE_END = "end";
   public static final String PAGE_USEDONLINEDATING = "usedonlinedating";
   public static final String PAGE_ACCOUNT_SETTIGNS = "accountsettings";
   public static final String PAGE_BILLING_INFO = "billinginfo";
   public static final String PAGE_FB_PHOTO_UPLOAD = "fbphotouploaded";
   public static final String PAGE_FB_CAPTION_ADDED = "fbcaptionadded";
   public static final String PAGE_FB_MYALBUMS = "fbmyalbums";
   
   //----- Edit resume pages
   public static final String PAGE_EDITTELLABOUTYOU = "edittellaboutyou";
   public static final String PAGE_EDITTELLABOUTYOUSAVED = "edittellaboutyousaved";
   public static final String PAGE_EDITAPPEARANCE = "editappearance";
   public static final String PAGE_EDITAPPEARANCEMYMATCH = "editappearancemymatch";
   public static final String PAGE_EDITAPPEARANCESAVED = "editappearancesaved";
   public static final String PAGE_EDITABOUTME = "editaboutme";
   public static final String PAGE_EDITABOUTMYSAVED = "editaboutmysaved";
   public static final String PAGE_EDITGETTOKNOWME = "editgettoknowme";
   public static final String PAGE_EDITGETTOKNOWMESAVED = "editgettoknowmesaved";
   public static final String PAGE_EDITBACKGROUND = "editbackground";
   public static final String PAGE_EDITBACKGROUNDMYMATCH = "editbackgroundmymatch";
   public static final String PAGE_EDITBACKGROUNDSAVED = "editbackgroundsaved";
   public static final String PAGE_EDITLIFESTYLE = "editlifestyle";
   public static final String PAGE_EDITLIFESTYLEMYMATCH = "editlifestylemymatch";
   public static final String PAGE_EDITLIFESTYLESAVED = "editlifestylesaved";
   public static final String PAGE_EDITPERSONALITY = "editpersonality";
   public static final String PAGE_EDITPERSONALITYMYMATCH = "editpersonalitymymatch";
   public static final String PAGE_EDITPERSONALITYSAVED = "editpersonalitysaved";
   public static final String PAGE_EDITMYOWNWORDS = "editmyownwords";
   public static final String PAGE_EDITMYOWNWORDSSAVED = "editmyownwordssaved";
   public static final String PAGE_EDITSUMMARYPAGE = "editsummarypage";
   
   public static final String PAGE_RATE = "googlerate";
   public static final String PAGE_RATE_LATER = "googleratelater";
   public static final String PAGE_RATE_YES = "googlerateyes";
   
   //------ Flurry app keys
   private static final String KEY_PROD = "YOUR_FLURRY_PROD_KEY";
   /**
    * Chosen for every session URL other than the production URL, which includes any other URL
    * stored through SessionPreferenceService.setSessionURL.
    */
   private static final String KEY_R3 = "YOUR_FLURRY_R3_KEY";
	
	/**
	 * Sets the user attributes before calling onStartSession, so they are already set when the
	 * session opens; each call should be matched by endSession on the same context.
	 */
	public static void startSession(Context context){
		
		// The comparison ignores case. When no URL was ever stored, getSessionURL returns
		// Settings.PRODUCTION_URL itself, so a fresh install gets KEY_PROD, and any other stored
		// URL selects KEY_R3.
		String key = (SessionPreferenceService.getSessionURL(context).equalsIgnoreCase(Settings.PRODUCTION_URL)) ?
				KEY_PROD : KEY_R3;
		
		//--- Set some user info
		User user = UserStore.instance().loadSessionUser(context);
		// A missing session user or a missing id only skips the user attributes and logs a
		// warning; the key choice and session start below still run, so the session opens without
		// them.
		if (user != null){
			String userId = user.getUserId();
			// Text.isNull decides whether the id counts as absent; only when it does not are age,
			// gender, id and version sent.
			if (!Text.isNull(userId)){
				String os = Build.VERSION.RELEASE;
				FlurryAgent.setAge(user.getAge());
				// isMale(context) picks the gender byte: 1 when true, 0 otherwise.
				if (user.isMale(context))
					FlurryAgent.setGender((byte) 1);
				else FlurryAgent.setGender((byte) 0);
				FlurryAgent.setUserId(userId);
		      
		      // Looks up this app's own package with no flags; if the package manager cannot find
		      // it, the error is logged and the session still starts without a version name.
		      try {
		      	PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		      	FlurryAgent.setVersionName(pInfo.versionName);
		      }
		      catch (PackageManager.NameNotFoundException e){
		      	log.error("Error setting version on FlurryAgent", e);
		      }
			}
			else log.warn("Not sending user information because user object is null");
		}
		else log.warn("Not sending user information because user object is null");
		// 45000 ms is 45 seconds, the gap FlurryAgent is given for continuing a session; it is set
		// on every call, before onStartSession.
		FlurryAgent.setContinueSessionMillis(45000L);
		FlurryAgent.onStartSession(context, key);
	}
	
	/**
	 * Closes the Flurry session opened by startSession; passing the same context as that call
	 * keeps the start and the end matched.
	 */
	public static void endSession(Context context){
		FlurryAgent.onEndSession(context);
	}
	
	/**
	 * Example: track(CATEGORY_SEARCH, PAGE_SEARCHRESULTS) sends
	 * "solnoza:mobile:search:searchresults". A null argument becomes the text "null" in the name.
	 */
	public static void track(String category, String page){
		// A new map is built for every event and Build is read each time. Example: a device whose
		// MANUFACTURER is M and MODEL is X reports "Device Model" as "M X".
		HashMap<String, String> firmHardMap = new HashMap<String, String>();
       
		firmHardMap.put("Android OS", Build.VERSION.RELEASE);
		firmHardMap.put("Device Model", Build.MANUFACTURER + " " + Build.MODEL);
		FlurryAgent.onEvent("solnoza:mobile:" + category + ":" + page, firmHardMap);
	}
}
