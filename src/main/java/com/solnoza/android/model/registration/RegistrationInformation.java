/*
 * Holds the form's values as plain strings, each written by its setter and read back unchanged;
 * nothing here validates, parses or converts them, so fields stay null until set.
 */
package com.solnoza.android.model.registration;

/**
 * What the registration form collects. Genders are held as their displayed labels.
 */
public class RegistrationInformation {

	private String email;
	private String gender;
	private String desiredGender;
	private String password;
	/**
	 * The birth date and postal code keep whatever text format the caller puts in.
	 */
	private String birthDate;
	private String postalCode;
	/**
	 * matchesMailingList is a String, not a boolean, so its meaning rests on the values the caller
	 * sets.
	 */
	private String matchesMailingList;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDesiredGender() {
		return desiredGender;
	}

	public void setDesiredGender(String desiredGender) {
		this.desiredGender = desiredGender;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getMatchesMailingList() {
		return matchesMailingList;
	}

	public void setMatchesMailingList(String matchesMailingList) {
		this.matchesMailingList = matchesMailingList;
	}
}
