package org.obtebex.mobile.util;

/**
 * Standard Base64 without line breaks, so the result can go into an HTTP header.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
