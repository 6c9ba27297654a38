package org.obtebex.mobile.util.text;

/**
 * Null-safe string helpers. A null and an empty string both count as no text.
 */
public class Text {

	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean hasContent(String s) {
		return !isNullOrWhiteSpace(s);
	}

	public static boolean isNullOrWhiteSpace(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Two nulls are equal; a null never equals a string.
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean containsIgnoreCase(String s, String part) {
		return s != null && part != null && s.toLowerCase().contains(part.toLowerCase());
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase();
	}

	/**
	 * For example "month" becomes "Month".
	 */
	public static String firstLetterToUpperCase(String s) {
		if (isNull(s)) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
}
