package com.solnoza.android.model.image;

/**
 * The photo sizes the app downloads, by the key the server names them with.
 */
public enum ImageTypeEnum {

	THUMB("thumb"), MEDIUM("medium"), LARGE("large");

	private final String key;

	private ImageTypeEnum(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
