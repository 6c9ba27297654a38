/*
 * Result base holding an error list and a numeric response code; hasErrors is true only when the
 * list is non-null and non-empty.
 */
package com.solnoza.android.service;

import java.util.List;

public class Response {

	private List<ErrorResponse> errors;
	private int responseCode;
	
	public boolean hasErrors(){
		return getErrors() != null && getErrors().size() > 0;
	}

	public void setErrors(List<ErrorResponse> errors) {
		this.errors = errors;
	}

	public List<ErrorResponse> getErrors() {
		return errors;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
