/*
 * Models a user profile as a Serializable bean, mostly plain getters and setters over profile,
 * photo, status and permission fields. The icebreaker data is kept as one raw JSON string.
 * getIcebreakerKey, getIcebreakerEligibleDate and getIcebreakerSentDate parse that string afresh
 * on every call, and each returns one field or null. isMale turns the stored gender into its
 * displayable form through EnumFieldsHelper, so it needs an Android Context.
 */
package com.solnoza.android.model.user;

import android.content.Context;
import android.util.Log;

import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.search.ProfileActivityStatus;
import com.solnoza.android.service.EnumFieldsHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.json.javame.JSONException;
import org.json.javame.JSONObject;
import org.obtebex.android.util.text.Text;

public class BasicUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * JSON field names. KEY_KEY, KEY_ELIGIBLE_DATE and KEY_SENT_DATE match the field names that
	 * the icebreaker getters read from the stored JSON string.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_PUBLIC_USER_URL = "publicUserUrl";
	public static final String KEY_PRIMARY_PHOTO = "primaryPhoto";
	public static final String KEY_USER_STATUS = "userStatus";
	public static final String KEY_SENT_DATE = "lastSentDate";
	public static final String KEY_PROFILE_ACTIVITY_STATUS = "profileActivityStatus";
	public static final String KEY_KEY = "key";
	public static final String KEY_ELIGIBLE_DATE = "eligibleDate";
	public static final String KEY_SAVED_STATUS = "savedStatus";
	public static final String KEY_CAN_BE_VIEWED = "canViewDetails";
	public static final String KEY_CAN_COMM_WITH = "canCommunicateWithUser";

	/**
	 * OpenQuestion.isValid compares an answer against this value and rejects a question whose
	 * answer equals it.
	 */
	public static final String VALUE_TELL_YOU_LATER = "TELL_YOU_LATER";

	public static final String STATUS_CLOSED = "CLOSED";
	public static final String STATUS_OPEN = "OPEN";

	public static final String SAVED = "SAVED";
	public static final String NOT_SAVED = "NOT_SAVED";

	private String userId;

	private String firstName;
	private String headline;

	private int age;
	private String city;

	private String description;

	private PhotoData primaryPhoto;
	private int photosCount;
	/**
	 * Starts false, and only setIsNew changes it.
	 */
	private boolean isNew = false;

	private ProfileActivityStatus profileActivityStatus;
	private String status;

	private String gender;

	private Date nudgeDate;

	/**
	 * The constructor creates this map empty, so getLikes returns a non-null map unless setLikes
	 * is given null.
	 */
	private HashMap<String, String> likes;

	private String publicUserUrl;

	/**
	 * Raw JSON text holding the icebreaker fields key, eligibleDate and lastSentDate. It is stored
	 * as given and only parsed by the icebreaker getters.
	 */
	private String icebreakerObjectString;
	
	private boolean canBeViewed;
	private boolean canCommWith;

	private boolean isSaved;

	public BasicUser() {
		likes = new HashMap<String, String>();
	}
	
	public boolean isMale(Context context) {
		// Gets the displayable text that EnumFieldsHelper gives for the "gender" field and
		// compares it with "man", ignoring case. For example, a displayable value of "Man" returns
		// true. The lookup depends on the given context.
		return EnumFieldsHelper.getDisplayableFieldFromJsonField("gender", getGender(), context).toString().equalsIgnoreCase("man");
	}

	/**
	 * @return the age
	 */
	public int getAge() {
		return this.age;
	}

	/**
	 * @param age
	 *            the age to set
	 */
	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return this.city;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return this.firstName;
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the headline
	 */
	public String getHeadline() {
		return this.headline;
	}

	/**
	 * @param headline
	 *            the headline to set
	 */
	public void setHeadline(String headline) {
		this.headline = headline;
	}

	/**
	 * @return the id
	 */
	public String getUserId() {
		return this.userId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setUserId(String id) {
		this.userId = id;
	}

	/**
	 * @return the photosCount
	 */
	public int getPhotosCount() {
		return this.photosCount;
	}

	/**
	 * @param photosCount
	 *            the photosCount to set
	 */
	public void setPhotosCount(int photosCount) {
		this.photosCount = photosCount;
	}

	/**
	 * @return the primaryPhoto
	 */
	public PhotoData getPrimaryPhoto() {
		return this.primaryPhoto;
	}

	/**
	 * @param primaryPhoto
	 *            the primaryPhoto to set
	 */
	public void setPrimaryPhoto(PhotoData primaryPhoto) {
		this.primaryPhoto = primaryPhoto;
	}

	/**
	 * @return the profileActivityStatus
	 */
	public ProfileActivityStatus getProfileActivityStatus() {
		return this.profileActivityStatus;
	}

	/**
	 * @param profileActivityStatus
	 *            the profileActivityStatus to set
	 */
	public void setProfileActivityStatus(ProfileActivityStatus profileActivityStatus) {
		this.profileActivityStatus = profileActivityStatus;
	}

	/**
	 * @return the url
	 */
	public String getPublicUserUrl() {
		return this.publicUserUrl;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setPublicUserUrl(String url) {
		this.publicUserUrl = url;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return this.gender;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * NewBadgeUser keeps a separate isNew field behind isNew and setNew, so setting one flag does
	 * not change the other.
	 */
	public boolean getIsNew() {
		return this.isNew;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setNudgeDate(Date nudgeDate) {
		this.nudgeDate = nudgeDate;
	}

	public Date getNudgeDate() {
		return nudgeDate;
	}

	public void setLikes(HashMap<String, String> likes) {
		this.likes = likes;
	}

	public HashMap<String, String> getLikes() {
		return likes;
	}

	public void setIcebreakerObjectString(String icebreakerObjectString) {
		this.icebreakerObjectString = icebreakerObjectString;
	}

	public String getIcebreakerObjectString() {
		return icebreakerObjectString;
	}

	/**
	 * Parses the icebreaker JSON and returns its "key" string. When Text.isNull rejects the stored
	 * string, no parsing happens. When the text is not valid JSON or has no "key" field, the
	 * JSONException is logged and null is returned.
	 */
	public String getIcebreakerKey() {
		String returnValue = null;

		String icebreakerString = getIcebreakerObjectString();

		if (!Text.isNull(icebreakerString)) {
			try {
				JSONObject icebreakerObj = new JSONObject(icebreakerString);

				if (icebreakerObj != null) {
					returnValue = icebreakerObj.getString("key");
				}
			} catch (JSONException e) {
				Log.e("Error getting Icebreaker key", e.toString());
			}
		}

		return returnValue;
	}

	/**
	 * Follows the same parse-and-read steps as getIcebreakerKey but reads "eligibleDate". The log
	 * message is the same as in that method, so a failure here logs identical text.
	 */
	public String getIcebreakerEligibleDate() {
		String returnValue = null;

		String icebreakerString = getIcebreakerObjectString();

		if (!Text.isNull(icebreakerString)) {
			try {
				JSONObject icebreakerObj = new JSONObject(icebreakerString);

				if (icebreakerObj != null) {
					returnValue = icebreakerObj.getString("eligibleDate");
				}
			} catch (JSONException e) {
				Log.e("Error getting Icebreaker key", e.toString());
			}
		}

		return returnValue;
	}

	/**
	 * Follows the same steps again for "lastSentDate". A new JSONObject is built on each call, so
	 * a caller that reads several icebreaker fields parses the string once per field.
	 */
	public String getIcebreakerSentDate() {
		String returnValue = null;

		String icebreakerString = getIcebreakerObjectString();

		if (!Text.isNull(icebreakerString)) {
			try {
				JSONObject icebreakerObj = new JSONObject(icebreakerString);

				if (icebreakerObj != null) {
					returnValue = icebreakerObj.getString("lastSentDate");
				}
			} catch (JSONException e) {
				Log.e("Error getting Icebreaker key", e.toString());
			}
		}

		return returnValue;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	public boolean isSaved() {
		return isSaved;
	}
	
	/**
	 * canBeViewed and canCommWith are plain flags set by callers; no other method in this class
	 * reads or derives them.
	 */
	public void setCanBeViewed(boolean canView){
		this.canBeViewed = canView;
	}
	
	public boolean canBeViewed(){
		return this.canBeViewed;
	}
	
	public void setcanCommWith(boolean canComm){
		this.canCommWith = canComm;
	}
	
	public boolean canCommWith(){
		return this.canCommWith;
	}
}
