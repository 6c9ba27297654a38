/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member store and its sessions, in memory, seeded from the data file's "members".
 */
public class Members {

	private final Map<String, Member> byId = new LinkedHashMap<>();
	private final Map<String, Member> byEmail = new HashMap<>();
	/** Session token -> member id. A member may hold several sessions (several devices). */
	private final Map<String, String> sessions = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private long lastId;

	/** Seed entries: {"id","password","token"?,"profile":{...}}; "token" pre-opens a session. */
	Members(JSONArray seed) throws JSONException {
		for (int i = 0; seed != null && i < seed.length(); i++) {
			JSONObject entry = seed.getJSONObject(i);
			JSONObject profile = entry.getJSONObject("profile");
			Member member = add(entry.getString("id"), entry.getString("password"), profile);
			String token = entry.optString("token", "");
			if (!token.isEmpty()) {
				sessions.put(token, member.id());
			}
		}
	}

	private Member add(String id, String password, JSONObject profile) throws JSONException {
		profile.put("id", id);
		Member member = new Member(id, password, profile);
		byId.put(id, member);
		byEmail.put(key(member.email()), member);
		try {
			lastId = Math.max(lastId, Long.parseLong(id));
		} catch (NumberFormatException e) {
			// non-numeric seed ids are fine; new ids stay numeric
		}
		return member;
	}

	private static String key(String email) {
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	public synchronized Member byId(String id) {
		return byId.get(id);
	}

	public synchronized Member byEmail(String email) {
		return byEmail.get(key(email));
	}

	/** All members in id order of creation. */
	public synchronized List<Member> all() {
		return new ArrayList<>(byId.values());
	}

	/** Creates a member with the next free id; the caller has checked the email is free. */
	public synchronized Member create(String email, String password, JSONObject profile) {
		if (byEmail(email) != null) {
			throw new IllegalStateException("Email taken: " + email);
		}
		try {
			profile.put("email", email.trim());
			return add(String.valueOf(++lastId), password, profile);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The member with this email and password, or null. */
	public synchronized Member login(String email, String password) {
		Member member = byEmail(email);
		return member != null && member.passwordMatches(password) ? member : null;
	}

	/** Opens a new session and returns its token. */
	public synchronized String newSession(Member member) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		String token = HexFormat.of().formatHex(bytes);
		sessions.put(token, member.id());
		return token;
	}

	/** Whether the member holds an open session (is online). */
	public synchronized boolean hasSession(Member member) {
		return sessions.containsValue(member.id());
	}

	public synchronized void endSession(String token) {
		sessions.remove(token);
	}

	/** The member of an "Authorization: Basic base64(userId:token)" header, or null. */
	public synchronized Member authenticate(String authorization) {
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		String pair;
		try {
			pair = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = pair.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String userId = pair.substring(0, colon);
		String token = pair.substring(colon + 1);
		return userId.equals(sessions.get(token)) ? byId.get(userId) : null;
	}
}
