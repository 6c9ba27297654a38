package com.solnoza.android.service.user;

import android.content.Context;
import android.util.Log;

import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.user.Height;
import com.solnoza.android.model.user.OpenQuestion;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.user.image.ImageResponseParser;
import com.solnoza.android.store.DisplayedNewCountsStore;
import com.solnoza.android.utilities.DateUtility;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserResponseParser
{

	private static final Logger log = LoggerFactory.getLogger(UserResponseParser.class);

	public static UserResponse parse(String response, Context applicationObject)
	{

		UserResponse userResponse = new UserResponse();

		try {

		    JSONObject json = new JSONObject(response);
		    User user = parseUser(json, applicationObject);
		    
		    userResponse.setUserInfo(user);
		} 
		catch( Exception e ){ 
		    log.error("Error parsing user response (Response after stack)", e);
		    log.error("Response stack ---> {}", response);
		}
		
		return userResponse;
	}



	public static User parseUser(JSONObject userJSONObject, Context applicationObject) throws JSONException  {
	
		User userInfo = null;
		
        	userInfo = new User();

	        userInfo.setCountry(safeParseStringValue(userJSONObject, "country"));
	        
	        String description = safeParseStringValue(userJSONObject, "description");
	        if (description != null )
	        {
		    String TEXT_LINE_BREAK = new Character( ( char ) 13 ).toString();
	            description = description.replace( TEXT_LINE_BREAK.toCharArray()[ 0 ], '\u0000' );
	        }
	        userInfo.setDescription(description);
	        
	        
	        userInfo.setPassword(safeParseStringValue(userJSONObject, "password"));
	        userInfo.setEmail(safeParseStringValue(userJSONObject, "email"));
	        userInfo.setMbmFrequency(safeParseStringValue(userJSONObject, "mbmFrequency"));
	        userInfo.setKnowSuccessOnlineDating(safeParseStringValue(userJSONObject, "knowSuccessOnlineDating"));
	        userInfo.setHowHearAboutUs(safeParseStringValue(userJSONObject, "howHearAboutUs"));
	        userInfo.setFirstName(safeParseStringValue(userJSONObject, "firstName"));
	        userInfo.setBirthDate(safeParseStringValue(userJSONObject, "birthDate"));
	        
	        parseOpenQuestions(userJSONObject, userInfo, applicationObject);
	        
	        userInfo.setAboutMeQuestions(parseStringArray(userJSONObject, "aboutMeQuestions"));
	        userInfo.setCity(safeParseStringValue(userJSONObject, "city"));
	        userInfo.setGender(safeParseStringValue(userJSONObject, "gender"));
	        
	        userInfo.setHeight(parseHeightField(userJSONObject, "height"));
	        
	        userInfo.setUserId(safeParseStringValue(userJSONObject, "id"));
	        userInfo.setDesiredGender(safeParseStringValue(userJSONObject, "desiredGender"));
	        
	        userInfo.setPhotosCount(userJSONObject.optInt("photosCount"));
	        userInfo.setPostalCode(safeParseStringValue(userJSONObject, "postalCode"));
	        userInfo.setDesiredPostalCode(safeParseStringValue(userJSONObject, "desiredPostalCode"));
	        userInfo.setAge(userJSONObject.optInt("age"));
	        userInfo.setHeadline(safeParseStringValue(userJSONObject, "headline"));
	        userInfo.setDesiredRadius(safeParseStringValue(userJSONObject, "desiredRadius"));
	        userInfo.setStateProvince(safeParseStringValue(userJSONObject, "stateProvince"));
	        userInfo.setBodyType(safeParseStringValue(userJSONObject, "bodyType"));
	        userInfo.setEducationLevel(safeParseStringValue(userJSONObject, "educationLevel"));
	        userInfo.setMaritalStatus(safeParseStringValue(userJSONObject, "maritalStatus"));
	        userInfo.setEyeColor(safeParseStringValue(userJSONObject, "eyeColor"));
	        userInfo.setHairColor(safeParseStringValue(userJSONObject, "hairColor"));
	        userInfo.setSmokingAmount(safeParseStringValue(userJSONObject, "smokingAmount"));
	        userInfo.setDrinkingAmount(safeParseStringValue(userJSONObject, "drinkingAmount"));
	        userInfo.setOccupation(safeParseStringValue(userJSONObject, "occupation"));
	        userInfo.setParentalStatus(safeParseStringValue(userJSONObject, "parentalStatus"));
	        userInfo.setParentalAspiration(safeParseStringValue(userJSONObject, "parentalAspiration"));
	        userInfo.setReligion(safeParseStringValue(userJSONObject, "religion"));
	        userInfo.setEthnicity(parseStringArray(userJSONObject, "ethnicity"));
	        userInfo.setInterests(parseStringArray(userJSONObject, "interests"));
	        userInfo.setSocialBehaviors(parseStringArray(userJSONObject, "socialBehaviors"));
	        userInfo.setIncomeLevel(safeParseStringValue(userJSONObject, "incomeLevel"));
	        userInfo.setKidsCount(userJSONObject.optInt("kidsCount"));
	        userInfo.setCollege(safeParseStringValue(userJSONObject, "college"));
	        userInfo.setUsedOnlineDatingSite(safeParseStringValue(userJSONObject, "usedOnlineDatingSite"));
	        userInfo.setLookingLongTermRelationship(String.valueOf(userJSONObject.optInt("lookingLongTermRelationship")));
	        userInfo.setVacationType(safeParseStringValue(userJSONObject, "vacationType"));
	        userInfo.setMovieTypes(parseStringArray(userJSONObject, "movieTypes"));
	        userInfo.setDesiredRadiusImportance(safeParseStringValue(userJSONObject, "desiredRadiusImportance"));
	        userInfo.setDesiredEthnicities(parseStringArray(userJSONObject, "desiredEthnicities"));
	        userInfo.setDesiredEthnicitiesImportance(safeParseStringValue(userJSONObject, "desiredEthnicitiesImportance"));
	        userInfo.setDesiredAgeMin(userJSONObject.optInt("desiredAgeMin"));
	        userInfo.setDesiredAgeMax(userJSONObject.optInt("desiredAgeMax"));
	        userInfo.setDesiredAgeImportance(safeParseStringValue(userJSONObject, "desiredAgeImportance"));
	        userInfo.setDesiredHeightMin(parseHeightField(userJSONObject, "desiredHeightMin"));
	        userInfo.setDesiredHeightMax(parseHeightField(userJSONObject, "desiredHeightMax"));
	        userInfo.setDesiredHeightImportance(safeParseStringValue(userJSONObject, "desiredHeightImportance"));
	        userInfo.setDesiredBodyTypes(parseStringArray(userJSONObject, "desiredBodyTypes"));
	        userInfo.setDesiredBodyTypesImportance(safeParseStringValue(userJSONObject, "desiredBodyTypesImportance"));
	        userInfo.setDesiredEyeColors(parseStringArray(userJSONObject, "desiredEyeColors"));
	        userInfo.setDesiredEyeColorsImportance(safeParseStringValue(userJSONObject, "desiredEyeColorsImportance"));
	        userInfo.setDesiredHairColors(parseStringArray(userJSONObject, "desiredHairColors"));
	        userInfo.setDesiredHairColorsImportance(safeParseStringValue(userJSONObject, "desiredHairColorsImportance"));
	        userInfo.setDesiredSmokingAmounts(parseStringArray(userJSONObject, "desiredSmokingAmounts"));
	        userInfo.setDesiredSmokingAmountsImportance(safeParseStringValue(userJSONObject, "desiredSmokingAmountsImportance"));
	        userInfo.setDesiredDrinkingAmounts(parseStringArray(userJSONObject, "desiredDrinkingAmounts"));
	        userInfo.setDesiredDrinkingAmountsImportance(safeParseStringValue(userJSONObject, "desiredDrinkingAmountsImportance"));
	        userInfo.setDesiredEducationLevels(parseStringArray(userJSONObject, "desiredEducationLevels"));
	        userInfo.setDesiredEducationLevelsImportance(safeParseStringValue(userJSONObject, "desiredEducationLevelsImportance"));
	        userInfo.setDesiredOccupations(parseStringArray(userJSONObject, "desiredOccupations"));
	        userInfo.setDesiredOccupationsImportance(safeParseStringValue(userJSONObject, "desiredOccupationsImportance"));
	        userInfo.setDesiredIncomeLevels(parseStringArray(userJSONObject, "desiredIncomeLevels"));
	        userInfo.setDesiredIncomeLevelsImportance(safeParseStringValue(userJSONObject, "desiredIncomeLevelsImportance"));
	        userInfo.setDesiredMaritalStatuses(parseStringArray(userJSONObject, "desiredMaritalStatuses"));
	        userInfo.setDesiredMaritalStatusesImportance(safeParseStringValue(userJSONObject, "desiredMaritalStatusesImportance"));
	        userInfo.setDesiredParentalStatuses(parseStringArray(userJSONObject, "desiredParentalStatuses"));
	        userInfo.setDesiredParentalStatusesImportance(safeParseStringValue(userJSONObject, "desiredParentalStatusesImportance"));
	        userInfo.setDesiredParentalAspirations(parseStringArray(userJSONObject, "desiredParentalAspirations"));
	        userInfo.setDesiredParentalAspirationsImportance(safeParseStringValue(userJSONObject, "desiredParentalAspirationsImportance"));
	        userInfo.setDesiredReligions(parseStringArray(userJSONObject, "desiredReligions"));
	        userInfo.setDesiredReligionsImportance(safeParseStringValue(userJSONObject, "desiredReligionsImportance"));
	        userInfo.setDesiredInterests(parseStringArray(userJSONObject, "desiredInterests"));
	        userInfo.setDesiredInterestsImportance(safeParseStringValue(userJSONObject, "desiredInterestsImportance"));
	        userInfo.setDesiredSocialBehaviors(parseStringArray(userJSONObject, "desiredSocialBehaviors"));
	        userInfo.setDesiredSocialBehaviorsImportance(safeParseStringValue(userJSONObject, "desiredSocialBehaviorsImportance"));

	        JSONObject subscribeObject = userJSONObject.optJSONObject( "paywallLink" );
	        if( subscribeObject != null )
	        {
	    	  userInfo.setSubscribText(subscribeObject.getString( "text" ));
	    	  userInfo.setSubscribURL(subscribeObject.getString( "url" ));
	        }
	        userInfo.setSubscriber(userJSONObject.optBoolean( "subscriber" ));
	        
	        userInfo.setOnboardingStatus(safeParseStringValue(userJSONObject, "onboardingStatus"));
	        
	        userInfo.setPercentageProgress(userJSONObject.optInt("percentageProgress"));
	        
	        JSONObject optInteractionsObject = userJSONObject.optJSONObject("interactions");
	        if (optInteractionsObject != null) {
	        	JSONArray nudgesArray = optInteractionsObject.optJSONArray("nudges");
	        	if (nudgesArray != null) {
	        		for (int i = 0; i < nudgesArray.length(); i++) {
	        	          JSONObject nudgesObject = nudgesArray.optJSONObject(i);
	        	          if (nudgesObject != null) {
	        	        	  userInfo.setNudgeDate(DateUtility.getHumanDate(nudgesObject.optString("date")));
	        	          }
	        	        }
	        	}
	        	
	        	JSONObject likesObject = optInteractionsObject.optJSONObject("likes");
	            if (likesObject !=null) {
	            	Iterator keys = likesObject.keys();
	            	while (keys.hasNext()) {
	            		String key = (String) keys.next();
	            		String value = likesObject.optString(key);
	            		userInfo.getLikes().put(key, value);
	            	}
	            }
	            
	            JSONArray icebreakersArray = optInteractionsObject.optJSONArray("icebreakers");
	            JSONObject icebreakersObject = icebreakersArray != null ? icebreakersArray.optJSONObject(0) : null;
	            if (icebreakersObject != null) {
	            	userInfo.setIcebreakerObjectString(icebreakersObject.toString());
	            }
	            
	            String savedStatus = optInteractionsObject.optString( "savedStatus" );
	            if( savedStatus.equals( "SAVED" ) )
	            {
	            	userInfo.setSaved(true);
	            }
	            
	            String canBeViewed = optInteractionsObject.optString( "canViewDetails" );
	            userInfo.setCanBeViewed(EnumFieldsHelper.getBooleanFromField( canBeViewed ));
		      
		        // get the information about the user's ability to chat
	            String canChat = optInteractionsObject.optString( "canCommunicateWithUser" );
		        
		        userInfo.setcanCommWith(EnumFieldsHelper.getBooleanFromField( canChat ));
	        }
	        
	        JSONObject aggregateStatisticsObject = userJSONObject.optJSONObject("aggregateStatistics");
	        if (aggregateStatisticsObject != null) {
	        	parseAggregateStatistics(aggregateStatisticsObject, userInfo, applicationObject);
	        	
	        }
	        
	        JSONObject photoJsonObject = userJSONObject.optJSONObject("primaryPhoto");
	        if (photoJsonObject != null) {
	        	PhotoData photoData = ImageResponseParser.parsePhotoData(photoJsonObject.toString());
	        	userInfo.setPrimaryPhoto(photoData);
	        }
		
		return userInfo;
	}
	

	
	private static Height parseHeightField(JSONObject jsonObject, String heightFieldName)
	{
		Height height = null;
		
		JSONObject heightObject = jsonObject.optJSONObject(heightFieldName);
		if (heightObject != null) {
			height = new Height(heightObject.optInt("feet"), heightObject.optInt("inches"));
			height.setCentimeters(heightObject.optInt("cm"));
		} else {
			height = new Height(-1, -1);
		}
		
		return height;
		
	}
	private static void parseAggregateStatistics(JSONObject aggregateStatisticsObject, User userInfo, Context applicationObject) throws JSONException {
		
		JSONObject unreadIcebreakersObject = aggregateStatisticsObject.getJSONObject("unreadIcebreakers");
		int unreadIcebreakerCount = unreadIcebreakersObject.getInt("count");
		  
		JSONObject unreadMessagesObject = aggregateStatisticsObject.getJSONObject("unreadMessages");
		int unreadMessageCount = unreadMessagesObject.getInt("count");
		  
		JSONObject unreadNudgesObject = aggregateStatisticsObject.getJSONObject("unreadNudges");
		int unreadNudgeCount = unreadNudgesObject.getInt("count");
		  
		JSONObject unreadLikesObject = aggregateStatisticsObject.getJSONObject("unreadLikes");
		int unreadLikeCount = unreadLikesObject.getInt("count");
		  
		JSONObject savedByObject = aggregateStatisticsObject.getJSONObject("savedBy");
		int numsavedBy = savedByObject.getInt("count");

		JSONObject viewedBy = aggregateStatisticsObject.getJSONObject("viewedBy");
		int numViewedBy = viewedBy.getInt("count");
		  
		DisplayedNewCounts newCounts = new DisplayedNewCounts();
		newCounts.setIcebreakerCount(unreadIcebreakerCount);
		newCounts.setTextCount(unreadMessageCount);
		newCounts.setNudgeCount(unreadNudgeCount);
		newCounts.setLikesCount(unreadLikeCount);
		newCounts.setSavedCount(numsavedBy);
		newCounts.setViewedCount(numViewedBy);
		
		DisplayedNewCountsStore displayedNewCountsStore = DisplayedNewCountsStore.instance(applicationObject);
		displayedNewCountsStore.persist(newCounts, applicationObject);
	}
	
	private static String safeParseStringValue(JSONObject jsonObject, String userFieldKey) {
		String fieldValue = null;
		
		try {
			fieldValue = jsonObject.getString(userFieldKey);
			// a JSON null comes back as the string "null"
			if ("null".equals(fieldValue)) {
				fieldValue = null;
			}
		} catch (JSONException e) {
			Log.i("UserResponseParser#parseUserStringValue", "Value with name: " + userFieldKey + " not found");
		}
		
		return fieldValue;
	}
	
	private static void parseOpenQuestions( JSONObject jsonObject, User userInfo, Context applicationObject) throws JSONException
	{
		String value = null;
		
		JSONObject openQuestionsObject = jsonObject.optJSONObject("openQuestions");
		OpenQuestion[] openQuestions = null;
		if (openQuestionsObject != null) {
			int length = openQuestionsObject.length();
		      
			Iterator iterator = openQuestionsObject.keys();
			openQuestions = new OpenQuestion[length];
			
			int counter = 0;
			while (iterator.hasNext() && counter < length)
			{
				String key = (String) iterator.next();
				value = openQuestionsObject.optString( key );
	            
	          OpenQuestion newOpenQuestion = new OpenQuestion(key, (String)EnumFieldsHelper.getDisplayableFieldFromJsonField("openQuestions", key, applicationObject), value);
	          openQuestions[counter] = newOpenQuestion;
	          counter++;
	        }
				userInfo.setOpenQuestions(openQuestions);
		}
	}
	
	private static String[] parseStringArray (JSONObject jsonObject, String fieldKey) throws JSONException
	{
		String[] returnedStringArray = null;

		JSONArray jsonArray = jsonObject.optJSONArray(fieldKey);
		
		if (jsonArray != null) {
			int length = jsonArray.length();
			
			returnedStringArray = new String[length];
			
			int counter = 0;
			while (counter < length) {
				returnedStringArray[counter] = jsonArray.optString(counter);
				counter++;
			}
		}
		
		return returnedStringArray;
	}
}
