/*
 * Keeps one HashMap from size key to URL; each setter stores under its fixed key, and getURLByType
 * reads by that key.
 */
package com.solnoza.android.model.image;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The URLs of one photo in each size, by size key (see ImageTypeEnum).
 */
public class ImageType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> urls = new HashMap<String, String>();

	/**
	 * Returns null for a key no setter has filled.
	 */
	public String getURLByType(String key) {
		return urls.get(key);
	}

	/**
	 * Calling a setter again replaces the earlier URL for its key.
	 */
	public void setLarge(String href) {
		urls.put("large", href);
	}

	public void setMedium(String href) {
		urls.put("medium", href);
	}

	public void setMini(String href) {
		urls.put("mini", href);
	}

	public void setOriginal(String href) {
		urls.put("original", href);
	}

	public void setThumb(String href) {
		urls.put("thumb", href);
	}

	public void setTiny(String href) {
		urls.put("tiny", href);
	}
}
