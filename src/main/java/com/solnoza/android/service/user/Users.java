package com.solnoza.android.service.user;

import com.solnoza.android.model.user.OpenQuestion;
import com.solnoza.android.model.user.User;

import java.util.Vector;

/**
 * This class is meant as a utility class for common functions that need to
 * be performed on User objects.
 */
public class Users {
	
	/**
	 * True only for the exact, case-sensitive status "COMPLETE". A null status counts as
	 * incomplete, and user itself must not be null.
	 */
	public static boolean isOnboardingComplete(User user){
		boolean complete = false;
		String onboardStatus = user.getOnboardingStatus();
		if(onboardStatus != null && "COMPLETE".equals(onboardStatus)){
			complete = true;
		}
		return complete;
	}
	
	/**
	 * Stops at the first answered question. An empty Vector gives false.
	 */
	public static boolean hasAnsweredOpenQuestions(Vector<OpenQuestion> openQuestions){
		boolean hasAnsweredOpenQuestions = false;
		OpenQuestion question;
		for(int i=0;i<openQuestions.size();i++){
			question = openQuestions.elementAt(i);
			if(question.isAnswered()){
				hasAnsweredOpenQuestions = true;
				break;
			}
		}
		return hasAnsweredOpenQuestions;
	}

}
