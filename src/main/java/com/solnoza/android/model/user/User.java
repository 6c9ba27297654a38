/*
 * Holds one member's full profile as a mutable, serializable bean: account details, self-described
 * attributes, and partner preferences that pair a list of accepted values with an importance
 * string. Each property is a private field reached through a plain getter and setter. These store
 * or return the value as given, with no validation, copying or cross-field checks, so callers own
 * the consistency of the data. A block of public string constants gives property keys, most equal
 * to a field name below. Only the constructor does more than assign: it seeds an empty album
 * metadata object so that property is non-null from creation.
 */
package com.solnoza.android.model.user;

import com.solnoza.android.model.image.AlbumMetaData;

import java.io.Serializable;

/**
 * Inherits from BasicUser, whose members are not declared here. Because it implements
 * Serializable, every non-null, non-transient field must also be serializable for writing a User
 * out to succeed, including the Height, OpenQuestion and AlbumMetaData values; otherwise
 * ObjectOutputStream throws NotSerializableException.
 */
public class User extends BasicUser implements Serializable {
	/**
	 * Fixed stream version identifier that Java compares on deserialization. Changing it makes
	 * User objects written before the change fail to read back with InvalidClassException. Leaving
	 * it unchanged lets compatible field additions still load, with the new fields at their
	 * defaults.
	 */
	private static final long serialVersionUID = 9087626614728308017L;

	/**
	 * Key names for the profile properties. For most constants the value equals the name of a
	 * field below; for example KEY_EYE_COLOR is "eyeColor" for the field eyeColor. Nothing in code
	 * links a key to its field, so renaming one leaves the other unchanged.
	 */
	public static final String KEY_USER_ID = "id";
	public static final String KEY_KEYWORD = "keyword";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_POSTAL_CODE = "postalCode";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_SUBSCRIBER = "subscriber";
	public static final String KEY_PERCENTAGE_PROGRESS = "percentageProgress";
	public static final String KEY_ONBOARDING_STATUS = "onboardingStatus";
	public static final String KEY_BIRTH_DATE = "birthDate";
	public static final String KEY_BODY_TYPE = "bodyType";
	public static final String KEY_ETHNICITY = "ethnicity";
	public static final String KEY_EYE_COLOR = "eyeColor";
	public static final String KEY_HAIR_COLOR = "hairColor";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_HOW_HEAR_ABOUT_US = "howHearAboutUs";
	public static final String KEY_KNOW_SUCCESS_ONLINE_DATING = "knowSuccessOnlineDating";
	public static final String KEY_LOOKING_LONG_TERM_RELATIONSHIP = "lookingLongTermRelationship";
	public static final String KEY_PROFILE_VISIBILITY = "profileVisibility";
	/**
	 * The constant name says state, but its value is "stateProvince", which matches the field of
	 * that name rather than the constant.
	 */
	public static final String KEY_STATE = "stateProvince";
	public static final String KEY_USED_ONLINE_DATING_SITE = "usedOnlineDatingSite";
	/**
	 * No field declared in this class carries this key's value.
	 */
	public static final String KEY_DMA_CODE = "dmaCode";
	public static final String KEY_SMOKING_AMOUNT = "smokingAmount";
	public static final String KEY_DRINKING_AMOUNT = "drinkingAmount";
	public static final String KEY_EDUCATION_LEVEL = "educationLevel";
	public static final String KEY_COLLEGE = "college";
	public static final String KEY_OCCUPATION = "occupation";
	public static final String KEY_INCOME_LEVEL = "incomeLevel";
	public static final String KEY_MARITAL_STATUS = "maritalStatus";
	public static final String KEY_PARENTAL_STATUS = "parentalStatus";
	public static final String KEY_KIDS_COUNT = "kidsCount";
	public static final String KEY_KID_AGES = "kidAges";
	public static final String KEY_PARENTAL_ASPIRATION = "parentalAspiration";
	public static final String KEY_RELIGION = "religion";
	public static final String KEY_INTERESTS = "interests";
	public static final String KEY_SOCIAL_BEHAVIORS = "socialBehaviors";
	public static final String KEY_VACATION_TYPE = "vacationType";
	public static final String KEY_MOVIE_TYPES = "movieTypes";
	public static final String KEY_ABOUTME_QUESTIONS = "aboutMeQuestions";
	public static final String KEY_DESIRED_GENDER = "desiredGender";
	public static final String KEY_DESIRED_RADIUS = "desiredRadius";
	public static final String KEY_DESIRED_POSTAL_CODE = "desiredPostalCode";
	public static final String KEY_DESIRED_RADIUS_IMPORTANCE = "desiredRadiusImportance";
	public static final String KEY_DESIRED_ETHNICITIES = "desiredEthnicities";
	public static final String KEY_DESIRED_ETHNICITIES_IMPORTANCE = "desiredEthnicitiesImportance";
	public static final String KEY_DESIRED_AGE_MIN = "desiredAgeMin";
	public static final String KEY_DESIRED_AGE_MAX = "desiredAgeMax";
	public static final String KEY_DESIRED_AGE_IMPORTANCE = "desiredAgeImportance";
	public static final String KEY_DESIRED_HEIGHT_MAX = "desiredHeightMax";
	public static final String KEY_DESIRED_HEIGHT_MIN = "desiredHeightMin";
	public static final String KEY_DESIRED_HEIGHT_IMPORTANCE = "desiredHeightImportance";
	public static final String KEY_DESIRED_BODY_TYPES = "desiredBodyTypes";
	public static final String KEY_DESIRED_BODY_TYPES_IMPORTANCE = "desiredBodyTypesImportance";
	public static final String KEY_DESIRED_EYE_COLORS = "desiredEyeColors";
	public static final String KEY_DESIRED_EYE_COLORS_IMPORTANCE = "desiredEyeColorsImportance";
	public static final String KEY_DESIRED_HAIR_COLORS = "desiredHairColors";
	public static final String KEY_DESIRED_HAIR_COLORS_IMPORTANCE = "desiredHairColorsImportance";
	public static final String KEY_DESIRED_SMOKING_AMOUNTS = "desiredSmokingAmounts";
	public static final String KEY_DESIRED_SMOKING_AMOUNTS_IMPORTANCE = "desiredSmokingAmountsImportance";
	public static final String KEY_DESIRED_DRINKING_AMOUNTS = "desiredDrinkingAmounts";
	public static final String KEY_DESIRED_DRINKING_AMOUNTS_IMPORTANCE = "desiredDrinkingAmountsImportance";
	public static final String KEY_DESIRED_EDUCATION_LEVELS = "desiredEducationLevels";
	public static final String KEY_DESIRED_EDUCATION_LEVELS_IMPORTANCE = "desiredEducationLevelsImportance";
	public static final String KEY_DESIRED_OCCUPATIONS = "desiredOccupations";
	public static final String KEY_DESIRED_OCCUPATIONS_IMPORTANCE = "desiredOccupationsImportance";
	public static final String KEY_DESIRED_INCOME_LEVELS = "desiredIncomeLevels";
	public static final String KEY_DESIRED_INCOME_LEVELS_IMPORTANCE = "desiredIncomeLevelsImportance";
	public static final String KEY_DESIRED_MARITAL_STATUSES = "desiredMaritalStatuses";
	public static final String KEY_DESIRED_MARITAL_STATUSES_IMPORTANCE = "desiredMaritalStatusesImportance";
	/**
	 * Neither this key nor the four after it has a matching field in this class. They sit between
	 * the desired marital and desired parental groups, and that placement has no effect on their
	 * values.
	 */
	public static final String KEY_NUDGES = "nudges";

	public static final String KEY_ICEBREAKERS = "icebreakers";	
	public static final String KEY_INTERACTIONS = "interactions";
	public static final String KEY_LIKES = "likes";
	public static final String KEY_DATE = "date";
		
	public static final String KEY_DESIRED_PARENTAL_STATUSES = "desiredParentalStatuses";
	public static final String KEY_DESIRED_PARENTAL_STATUSES_IMPORTANCE = "desiredParentalStatusesImportance";
	public static final String KEY_DESIRED_PARENTAL_ASPIRATIONS = "desiredParentalAspirations";
	public static final String KEY_DESIRED_PARENTAL_ASPIRATIONS_IMPORTANCE = "desiredParentalAspirationsImportance";
	public static final String KEY_DESIRED_RELIGIONS = "desiredReligions";
	public static final String KEY_DESIRED_RELIGIONS_IMPORTANCE = "desiredReligionsImportance";
	public static final String KEY_DESIRED_INTERESTS = "desiredInterests";
	public static final String KEY_DESIRED_INTERESTS_IMPORTANCE = "desiredInterestsImportance";
	public static final String KEY_DESIRED_SOCIAL_BEHAVIORS = "desiredSocialBehaviors";
	public static final String KEY_DESIRED_SOCIAL_BEHAVIORS_IMPORTANCE = "desiredSocialBehaviorsImportance";
	public static final String KEY_OPEN_QUESTIONS = "openQuestions";
	/**
	 * The keys from here through KEY_IOVATION_ID likewise match no field declared in this class.
	 * KEY_MBM_FREQUENCY, by contrast, matches the mbmFrequency field below.
	 */
	public static final String KEY_LOGIN_AT = "loginAt";
	public static final String KEY_DEVICE_ID = "deviceID";
	public static final String KEY_DEVICE_OS = "deviceOS";
	public static final String KEY_DEVICE_OS_VERSION = "deviceOSVersion";
	public static final String KEY_DEVICE_TYPE = "deviceType";
	public static final String KEY_EXPIRES_AT = "expiresAt";
	public static final String KEY_IOVATION_ID = "iovationId";
	public static final String KEY_MBM_FREQUENCY = "mbmFrequency";
	
	/**
	 * The two onboarding status values. setOnboardingStatus stores any string, so nothing in this
	 * class limits the field to these two. A new User starts with the field null, which is neither
	 * of them.
	 */
	public static final String ONBOARDING_STATUS_INCOMPLETE = "INCOMPLETE";
	public static final String ONBOARDING_STATUS_COMPLETE = "COMPLETE";
	
	/**
	 * Account fields. A null in any String or array field here means the value was never set or
	 * was cleared with null, because only kidsCount and albumMetaData are given starting values.
	 */
	private String email;
	/**
	 * Kept as the String passed in. Because the field is not transient, its value is included
	 * whenever a User is serialized.
	 */
	private String password;
	private String keyword;
	private String postalCode;
	private String country;
	/**
	 * A primitive flag, so it defaults to false and can never be null.
	 */
	private boolean subscriber;
	/**
	 * A primitive int starting at 0. No range check is made, so negative values or values above
	 * 100 are stored unchanged.
	 */
	private int percentageProgress;
	private String onboardingStatus;

	/**
	 * The birth date is a String in whatever format the caller supplies. This class neither parses
	 * nor checks it, and it computes no age from it.
	 */
	private String birthDate;
	private String bodyType;
	/**
	 * Unlike the other single-choice attributes beside it, ethnicity is an array. A profile can
	 * therefore carry several values, an empty array, or null.
	 */
	private String[] ethnicity;
	private String eyeColor;
	private String hairColor;
	/**
	 * Height objects rather than numbers. This field and the two desired height bounds share the
	 * type, and this class makes no comparison among them.
	 */
	private Height height;
	private String howHearAboutUs;
	private String knowSuccessOnlineDating;
	private String lookingLongTermRelationship;
	private String profileVisibility;
	private String stateProvince;
	private String usedOnlineDatingSite;
	private String smokingAmount;
	private String drinkingAmount;
	private String educationLevel;
	private String college;
	private String occupation;

	private String incomeLevel;
	private String maritalStatus;
	private String parentalStatus;
	/**
	 * Starts at -1 rather than Java's default 0. A User whose count was never set therefore
	 * reports -1, which stays distinct from a real count of zero kids.
	 */
	private int kidsCount = -1;
	/**
	 * A C-style array declaration, the same int[] type the getter returns. Nothing ties its length
	 * to kidsCount, so a count of 2 with a three-element array is stored as is.
	 */
	private int kidAges[];
	private String parentalAspiration;
	private String religion;
	private String[] interests;
	private String[] socialBehaviors;
	private String vacationType;
	private String[] movieTypes;
	/**
	 * About-me answers are plain strings, while openQuestions further down holds OpenQuestion
	 * objects. The two arrays are independent and setting one never changes the other.
	 */
	private String[] aboutMeQuestions;

	/**
	 * Partner preferences. Each multi-choice preference pairs a String[] of accepted values with a
	 * separate importance String, for example desiredEyeColors with desiredEyeColorsImportance.
	 * Setting one half of a pair never touches the other, so a list can exist with a null
	 * importance, or the reverse.
	 */
	private String desiredGender;
	/**
	 * The radius is a String, not a number, so any text is accepted and no unit or range is
	 * enforced. desiredPostalCode is likewise independent of the member's own postalCode.
	 */
	private String desiredRadius;
	private String desiredPostalCode;
	private String desiredRadiusImportance;
	private String[] desiredEthnicities;
	private String desiredEthnicitiesImportance;
	/**
	 * Primitive bounds that start at 0 and are never checked against each other, so a min of 40
	 * with a max of 30 is stored exactly as given. Unlike kidsCount, a reading of 0 cannot show
	 * whether a bound was set to 0 or never set at all.
	 */
	private int desiredAgeMin;
	private int desiredAgeMax;
	private String desiredAgeImportance;
	/**
	 * Upper and lower height bounds, with max declared before min. As with age, no check keeps min
	 * at or below max.
	 */
	private Height desiredHeightMax;
	private Height desiredHeightMin;
	private String desiredHeightImportance;
	private String[] desiredBodyTypes;
	private String desiredBodyTypesImportance;
	private String[] desiredEyeColors;
	private String desiredEyeColorsImportance;
	private String[] desiredHairColors;
	private String desiredHairColorsImportance;
	private String[] desiredSmokingAmounts;
	private String desiredSmokingAmountsImportance;
	private String[] desiredDrinkingAmounts;
	private String desiredDrinkingAmountsImportance;
	private String[] desiredEducationLevels;
	private String desiredEducationLevelsImportance;
	private String[] desiredOccupations;	
	private String desiredOccupationsImportance;
	private String[] desiredIncomeLevels;
	private String desiredIncomeLevelsImportance;
	private String[] desiredMaritalStatuses;
	private String desiredMaritalStatusesImportance;
	private String[] desiredParentalStatuses;
	private String desiredParentalStatusesImportance;
	private String[] desiredParentalAspirations;
	private String desiredParentalAspirationsImportance;
	private String[] desiredReligions;
	private String desiredReligionsImportance;
	private String[] desiredInterests;
	private String desiredInterestsImportance;
	private String[] desiredSocialBehaviors;
	private String desiredSocialBehaviorsImportance;
	/**
	 * Structured answers typed as OpenQuestion. The array and its elements are held by reference,
	 * exactly as supplied.
	 */
	private OpenQuestion[] openQuestions;
	
	private String mbmFrequency;
	
	/**
	 * The only field created at construction. It stays non-null unless setAlbumMetaData is later
	 * given null.
	 */
	private AlbumMetaData albumMetaData;
	/**
	 * Text and URL strings with no key constant above. They are written and read only through the
	 * last four accessors.
	 */
	private String subscribText;
	private String subscribURL;
	/**
	 * Java runs BasicUser's no-argument constructor first, implicitly. Every other field is left
	 * at its declared or language default: null references, false, 0, and -1 for kidsCount.
	 */
	public User() {
		albumMetaData = new AlbumMetaData();
	}
	
	/**
	 * This setter and every getter and setter below is a bare assignment or return: none trims,
	 * validates or copies, and a null argument simply clears the field.
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}	
	
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	public boolean getSubscriber() {
		return subscriber;
	}
	
	public void setSubscriber(boolean subscriber) {
		this.subscriber = subscriber;
	}
	
	public int getPercentageProgress() {
		return percentageProgress;
	}
	
	public void setPercentageProgress(int percentageProgress) {
		this.percentageProgress = percentageProgress;
	}
	
	public String getOnboardingStatus() {
		return onboardingStatus;
	}

	public void setOnboardingStatus(String onboardingStatus) {
		this.onboardingStatus = onboardingStatus;
	}
	
	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}
	
	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so writing into it changes this User. The same
	 * holds for every array getter below.
	 */
	public String[] getEthnicity() {
		return ethnicity;
	}

	/**
	 * Keeps the caller's array reference, so changes the caller later makes to that array show
	 * through this User. The same holds for every array setter below.
	 */
	public void setEthnicity(String[] ethnicity) {
		this.ethnicity = ethnicity;
	}
	
	public String getEyeColor() {
		return eyeColor;
	}

	public void setEyeColor(String eyeColor) {
		this.eyeColor = eyeColor;
	}
	
	public String getHairColor() {
		return hairColor;
	}

	public void setHairColor(String hairColor) {
		this.hairColor = hairColor;
	}
	
	/**
	 * Returns the same Height object that was set, so any change made to it, if Height allows one,
	 * is shared with whoever supplied it.
	 */
	public Height getHeight() {
		return height;
	}

	public void setHeight(Height height) {
		this.height = height;
	}
	
	public String getHowHearAboutUs() {
		return howHearAboutUs;
	}

	public void setHowHearAboutUs(String howHearAboutUs) {
		this.howHearAboutUs = howHearAboutUs;
	}
	
	public String getKnowSuccessOnlineDating() {
		return knowSuccessOnlineDating;
	}

	public void setKnowSuccessOnlineDating(String knowSuccessOnlineDating) {
		this.knowSuccessOnlineDating = knowSuccessOnlineDating;
	}
	
	public String getLookingLongTermRelationship() {
		return lookingLongTermRelationship;
	}

	public void setLookingLongTermRelationship(String lookingLongTermRelationship) {
		this.lookingLongTermRelationship = lookingLongTermRelationship;
	}
	
	public String getProfileVisibility() {
		return profileVisibility;
	}

	public void setProfileVisibility(String profileVisibility) {
		this.profileVisibility = profileVisibility;
	}
	
	public String getStateProvince() {
		return stateProvince;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}
	
	public String getUsedOnlineDatingSite() {
		return usedOnlineDatingSite;
	}

	public void setUsedOnlineDatingSite(String usedOnlineDatingSite) {
		this.usedOnlineDatingSite = usedOnlineDatingSite;
	}

	public String getSmokingAmount() {
		return smokingAmount;
	}

	public void setSmokingAmount(String smokingAmount) {
		this.smokingAmount = smokingAmount;
	}

	public String getDrinkingAmount() {
		return drinkingAmount;
	}

	public void setDrinkingAmount(String drinkingAmount) {
		this.drinkingAmount = drinkingAmount;
	}

	public String getEducationLevel() {
		return educationLevel;
	}

	public void setEducationLevel(String educationLevel) {
		this.educationLevel = educationLevel;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getIncomeLevel() {
		return incomeLevel;
	}

	public void setIncomeLevel(String incomeLevel) {
		this.incomeLevel = incomeLevel;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	
	public String getParentalStatus() {
		return parentalStatus;
	}

	public void setParentalStatus(String parentalStatus) {
		this.parentalStatus = parentalStatus;
	}

	public int getKidsCount() {
		return kidsCount;
	}

	/**
	 * Stores any int, including -1, which makes the count read as unset once more. The value is
	 * not compared with the length of kidAges.
	 */
	public void setKidsCount(int kidsCount) {
		this.kidsCount = kidsCount;
	}

	/**
	 * Returns the kidAges array by reference, or null when it was never set. Its length may differ
	 * from getKidsCount.
	 */
	public int[] getKidAges() {
		return kidAges;
	}

	public void setKidAges(int[] kidAges) {
		this.kidAges = kidAges;
	}

	public String getParentalAspiration() {
		return parentalAspiration;
	}

	public void setParentalAspiration(String parentalAspiration) {
		this.parentalAspiration = parentalAspiration;
	}

	public String getReligion() {
		return religion;
	}

	public void setReligion(String religion) {
		this.religion = religion;
	}

	public String[] getInterests() {
		return interests;
	}

	public void setInterests(String[] interests) {
		this.interests = interests;
	}

	public String[] getSocialBehaviors() {
		return socialBehaviors;
	}

	public void setSocialBehaviors(String[] socialBehaviors) {
		this.socialBehaviors = socialBehaviors;
	}

	public String getVacationType() {
		return vacationType;
	}

	public void setVacationType(String vacationType) {
		this.vacationType = vacationType;
	}

	public String[] getMovieTypes() {
		return movieTypes;
	}

	public void setMovieTypes(String[] movieTypes) {
		this.movieTypes = movieTypes;
	}

	/**
	 * Returns the OpenQuestion array by reference. Its elements may be null, because
	 * setOpenQuestions keeps whatever array it receives.
	 */
	public OpenQuestion[] getOpenQuestions() {
		return openQuestions;
	}

	public void setOpenQuestions(OpenQuestion[] openQuestions) {
		this.openQuestions = openQuestions;
	}

	public String[] getAboutMeQuestions() {
		return aboutMeQuestions;
	}

	public void setAboutMeQuestions(String[] aboutMeQuestions) {
		this.aboutMeQuestions = aboutMeQuestions;
	}

	public String getDesiredGender() {
		return desiredGender;
	}

	public void setDesiredGender(String desiredGender) {
		this.desiredGender = desiredGender;
	}

	/**
	 * Returns the raw String that was set. Any numeric use must parse it and deal with text that
	 * is not a number.
	 */
	public String getDesiredRadius() {
		return desiredRadius;
	}

	public void setDesiredRadius(String desiredRadius) {
		this.desiredRadius = desiredRadius;
	}

	public String getDesiredPostalCode() {
		return desiredPostalCode;
	}

	public void setDesiredPostalCode(String desiredPostalCode) {
		this.desiredPostalCode = desiredPostalCode;
	}
	
	public String getDesiredRadiusImportance() {
		return desiredRadiusImportance;
	}

	public void setDesiredRadiusImportance(String desiredRadiusImportance) {
		this.desiredRadiusImportance = desiredRadiusImportance;
	}

	public String[] getDesiredEthnicities() {
		return desiredEthnicities;
	}

	public void setDesiredEthnicities(String[] desiredEthnicities) {
		this.desiredEthnicities = desiredEthnicities;
	}
	
	public String getDesiredEthnicitiesImportance() {
		return desiredEthnicitiesImportance;
	}

	public void setDesiredEthnicitiesImportance(String desiredEthnicitiesImportance) {
		this.desiredEthnicitiesImportance = desiredEthnicitiesImportance;
	}	
	/**
	 * Returns 0 until a value is set, because the field is a primitive with no initializer.
	 */
	public int getDesiredAgeMin() {
		return desiredAgeMin;
	}

	/**
	 * Stores the value without comparing it with desiredAgeMax, so setting the min before or after
	 * the max makes no difference to what is kept.
	 */
	public void setDesiredAgeMin(int desiredAgeMin) {
		this.desiredAgeMin = desiredAgeMin;
	}

	public int getDesiredAgeMax() {
		return desiredAgeMax;
	}

	public void setDesiredAgeMax(int desiredAgeMax) {
		this.desiredAgeMax = desiredAgeMax;
	}
	
	public String getDesiredAgeImportance() {
		return desiredAgeImportance;
	}

	public void setDesiredAgeImportance(String desiredAgeImportance) {
		this.desiredAgeImportance = desiredAgeImportance;
	}

	/**
	 * Nothing stops a caller from storing a smaller Height here than in desiredHeightMin; swapped
	 * bounds are kept as given.
	 */
	public Height getDesiredHeightMax() {
		return desiredHeightMax;
	}

	public void setDesiredHeightMax(Height desiredHeightMax) {
		this.desiredHeightMax = desiredHeightMax;
	}
	
	public Height getDesiredHeightMin() {
		return desiredHeightMin;
	}

	public void setDesiredHeightMin(Height desiredHeightMin) {
		this.desiredHeightMin = desiredHeightMin;
	}

	public String[] getDesiredBodyTypes() {
		return desiredBodyTypes;
	}

	public void setDesiredBodyTypes(String[] desiredBodyTypes) {
		this.desiredBodyTypes = desiredBodyTypes;
	}
	
	public String getDesiredBodyTypesImportance() {
		return desiredBodyTypesImportance;
	}

	public void setDesiredBodyTypesImportance(String desiredBodyTypesImportance) {
		this.desiredBodyTypesImportance = desiredBodyTypesImportance;
	}

	public String[] getDesiredEyeColors() {
		return desiredEyeColors;
	}

	public void setDesiredEyeColors(String[] desiredEyeColors) {
		this.desiredEyeColors = desiredEyeColors;
	}
	
	public String getDesiredEyeColorsImportance() {
		return desiredEyeColorsImportance;
	}

	public void setDesiredEyeColorsImportance(String desiredEyeColorsImportance) {
		this.desiredEyeColorsImportance = desiredEyeColorsImportance;
	}

	public String[] getDesiredHairColors() {
		return desiredHairColors;
	}

	public void setDesiredHairColors(String[] desiredHairColors) {
		this.desiredHairColors = desiredHairColors;
	}

	public String getDesiredHairColorsImportance() {
		return desiredHairColorsImportance;
	}

	public void setDesiredHairColorsImportance(String desiredHairColorsImportance) {
		this.desiredHairColorsImportance = desiredHairColorsImportance;
	}
	
	public String[] getDesiredSmokingAmounts() {
		return desiredSmokingAmounts;
	}

	public void setDesiredSmokingAmounts(String[] desiredSmokingAmounts) {
		this.desiredSmokingAmounts = desiredSmokingAmounts;
	}
	
	public String getDesiredSmokingAmountsImportance() {
		return desiredSmokingAmountsImportance;
	}

	public void setDesiredSmokingAmountsImportance(String desiredSmokingAmountsImportance) {
		this.desiredSmokingAmountsImportance = desiredSmokingAmountsImportance;
	}

	public String[] getDesiredDrinkingAmounts() {
		return desiredDrinkingAmounts;
	}

	public void setDesiredDrinkingAmounts(String[] desiredDrinkingAmounts) {
		this.desiredDrinkingAmounts = desiredDrinkingAmounts;
	}
	
	public String getDesiredDrinkingAmountsImportance() {
		return desiredDrinkingAmountsImportance;
	}

	public void setDesiredDrinkingAmountsImportance(String desiredDrinkingAmountsImportance) {
		this.desiredDrinkingAmountsImportance = desiredDrinkingAmountsImportance;
	}

	public String[] getDesiredEducationLevels() {
		return desiredEducationLevels;
	}

	public void setDesiredEducationLevels(String[] desiredEducationLevels) {
		this.desiredEducationLevels = desiredEducationLevels;
	}
	
	public String getDesiredEducationLevelsImportance() {
		return desiredEducationLevelsImportance;
	}

	public void setDesiredEducationLevelsImportance(String desiredEducationLevelsImportance) {
		this.desiredEducationLevelsImportance = desiredEducationLevelsImportance;
	}

	public String[] getDesiredOccupations() {
		return desiredOccupations;
	}

	public void setDesiredOccupations(String[] desiredOccupations) {
		this.desiredOccupations = desiredOccupations;
	}
	
	public String getDesiredOccupationsImportance() {
		return desiredOccupationsImportance;
	}

	public void setDesiredOccupationsImportance(String desiredOccupationsImportance) {
		this.desiredOccupationsImportance = desiredOccupationsImportance;
	}
	
	public String[] getDesiredIncomeLevels() {
		return desiredIncomeLevels;
	}

	public void setDesiredIncomeLevels(String[] desiredIncomeLevels) {
		this.desiredIncomeLevels = desiredIncomeLevels;
	}
	
	public String getDesiredIncomeLevelsImportance() {
		return desiredIncomeLevelsImportance;
	}

	public void setDesiredIncomeLevelsImportance(String desiredIncomeLevelsImportance) {
		this.desiredIncomeLevelsImportance = desiredIncomeLevelsImportance;
	}

	public String[] getDesiredMaritalStatuses() {
		return desiredMaritalStatuses;
	}

	public void setDesiredMaritalStatuses(String[] desiredMaritalStatuses) {
		this.desiredMaritalStatuses = desiredMaritalStatuses;
	}
	
	public String getDesiredMaritalStatusesImportance() {
		return desiredMaritalStatusesImportance;
	}

	public void setDesiredMaritalStatusesImportance(String desiredMaritalStatusesImportance) {
		this.desiredMaritalStatusesImportance = desiredMaritalStatusesImportance;
	}
	
	public String[] getDesiredParentalStatuses() {
		return desiredParentalStatuses;
	}

	public void setDesiredParentalStatuses(String[] desiredParentalStatuses) {
		this.desiredParentalStatuses = desiredParentalStatuses;
	}
	
	public String getDesiredParentalStatusesImportance() {
		return desiredParentalStatusesImportance;
	}

	public void setDesiredParentalStatusesImportance(String desiredParentalStatusesImportance) {
		this.desiredParentalStatusesImportance = desiredParentalStatusesImportance;
	}

	public String[] getDesiredParentalAspirations() {
		return desiredParentalAspirations;
	}

	public void setDesiredParentalAspirations(String[] desiredParentalAspirations) {
		this.desiredParentalAspirations = desiredParentalAspirations;
	}
	
	public String getDesiredParentalAspirationsImportance() {
		return desiredParentalAspirationsImportance;
	}

	public void setDesiredParentalAspirationsImportance(String desiredParentalAspirationsImportance) {
		this.desiredParentalAspirationsImportance = desiredParentalAspirationsImportance;
	}

	public String[] getDesiredReligions() {
		return desiredReligions;
	}

	public void setDesiredReligions(String[] desiredReligions) {
		this.desiredReligions = desiredReligions;
	}
	
	public String getDesiredReligionsImportance() {
		return desiredReligionsImportance;
	}

	public void setDesiredReligionsImportance(String desiredReligionsImportance) {
		this.desiredReligionsImportance = desiredReligionsImportance;
	}

	public String[] getDesiredInterests() {
		return desiredInterests;
	}

	public void setDesiredInterests(String[] desiredInterests) {
		this.desiredInterests = desiredInterests;
	}
	
	public String getDesiredInterestsImportance() {
		return desiredInterestsImportance;
	}

	public void setDesiredInterestsImportance(String desiredInterestsImportance) {
		this.desiredInterestsImportance = desiredInterestsImportance;
	}
	
	public String[] getDesiredSocialBehaviors() {
		return desiredSocialBehaviors;
	}

	public void setDesiredSocialBehaviors(String[] desiredSocialBehaviors) {
		this.desiredSocialBehaviors = desiredSocialBehaviors;
	}
	
	public String getDesiredSocialBehaviorsImportance() {
		return desiredSocialBehaviorsImportance;
	}

	public void setDesiredSocialBehaviorsImportance(String desiredSocialBehaviorsImportance) {
		this.desiredSocialBehaviorsImportance = desiredSocialBehaviorsImportance;
	}
	
	/**
	 * Replaces the metadata object the constructor created. Passing null removes the non-null
	 * state that construction gives, so later getAlbumMetaData calls return null.
	 */
	public void setAlbumMetaData(AlbumMetaData albumMetaData) {
		this.albumMetaData = albumMetaData;
	}
	
	/**
	 * Returns the stored object by reference, so a caller that modifies it changes this User's
	 * album metadata directly.
	 */
	public AlbumMetaData getAlbumMetaData() {
		return this.albumMetaData;
	}

	/**
	 * The frequency is kept as a String, and nothing here restricts which values it may take.
	 */
	public void setMbmFrequency(String mbmFrequency) {
		this.mbmFrequency = mbmFrequency;
	}
	
	public String getMbmFrequency() {
		return this.mbmFrequency;
	}
	
	/**
	 * These height importance accessors sit apart from the height bounds but read and write
	 * desiredHeightImportance like any other importance field. Setting them changes neither bound.
	 */
	public void setDesiredHeightImportance(String desiredHeightImportance) {
		 this.desiredHeightImportance = desiredHeightImportance;
	}
	
	public String getDesiredHeightImportance() {
		return this.desiredHeightImportance;
	}
	
	/**
	 * Stores the text as given. subscribText and subscribURL are set separately, so one may be
	 * non-null while the other is null.
	 */
	public void setSubscribText(String subscribText) {
		this.subscribText = subscribText;
	}
	public String getSubscribText() {
		return subscribText;
	}
	/**
	 * The URL is kept as a plain String and is not parsed here or checked for form.
	 */
	public void setSubscribURL(String subscribURL) {
		this.subscribURL = subscribURL;
	}
	public String getSubscribURL() {
		return subscribURL;
	}
}
