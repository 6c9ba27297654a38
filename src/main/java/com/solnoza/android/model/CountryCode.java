package com.solnoza.android.model;

import java.io.Serializable;

/**
 * A country as the server lists it: its name and its code.
 */
public class CountryCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String code;

	public CountryCode(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
