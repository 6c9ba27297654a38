/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One member: id, password and the stored profile, keyed by the names the app's user parser reads
 * (email, gender, birthDate, onboardingStatus...). Computed keys (age, counts) are added by UserJson.
 */
public class Member {

	private final String id;
	private String password;
	private final JSONObject profile;

	Member(String id, String password, JSONObject profile) {
		this.id = id;
		this.password = password;
		this.profile = profile;
	}

	public String id() {
		return id;
	}

	public synchronized String email() {
		return profile.optString("email", "");
	}

	synchronized boolean passwordMatches(String candidate) {
		return password != null && password.equals(candidate);
	}

	synchronized void setPassword(String password) {
		this.password = password;
	}

	/** A profile value as text, or null when absent or JSON null. */
	public synchronized String string(String key) {
		return profile.isNull(key) ? null : profile.optString(key, null);
	}

	public String gender() {
		return string("gender");
	}

	public boolean isSubscriber() {
		synchronized (this) {
			return profile.optBoolean("subscriber");
		}
	}

	public boolean isOnboardingComplete() {
		return "COMPLETE".equals(string("onboardingStatus"));
	}

	/** Whole years since birthDate (yyyy-MM-dd), or -1 when unknown. */
	public int age(LocalDate today) {
		String birthDate = string("birthDate");
		if (birthDate == null) {
			return -1;
		}
		try {
			return Period.between(LocalDate.parse(birthDate), today).getYears();
		} catch (DateTimeParseException e) {
			return -1;
		}
	}

	public int age() {
		return age(LocalDate.now());
	}

	/** A copy of the stored profile, safe to change. */
	public synchronized JSONObject profile() {
		try {
			return new JSONObject(profile.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets top-level keys from a partial profile; a JSON null removes the key. */
	public synchronized void merge(JSONObject changes) {
		try {
			for (Iterator<String> it = changes.keys(); it.hasNext();) {
				String key = it.next();
				if (changes.isNull(key)) {
					profile.remove(key);
				} else {
					profile.put(key, changes.get(key));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void put(String key, Object value) {
		try {
			profile.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "Member " + id + " <" + email() + ">";
	}
}
