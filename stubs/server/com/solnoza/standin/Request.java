/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One routed request: path groups, query parameters, body and the session member.
 */
public class Request {

	private final AppServer server;
	private final HttpExchange exchange;
	private final Matcher matcher;
	private final Map<String, List<String>> query;
	private byte[] body;

	Request(AppServer server, HttpExchange exchange, Matcher matcher) {
		this.server = server;
		this.exchange = exchange;
		this.matcher = matcher;
		this.query = parseQuery(exchange.getRequestURI().getRawQuery());
	}

	public AppServer server() {
		return server;
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	/** Decoded path, e.g. /public-v1/users/me/private. */
	public String path() {
		return exchange.getRequestURI().getPath();
	}

	/** A named group of the route pattern, e.g. path("id") for (?<id>[^/]+). */
	public String path(String group) {
		return matcher.group(group);
	}

	/** First value of a query parameter, or null. */
	public String param(String name) {
		List<String> values = query.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** All values of a repeated query parameter (e.g. types=text&types=like), in order. */
	public List<String> params(String name) {
		return query.getOrDefault(name, Collections.emptyList());
	}

	public int intParam(String name, int fallback) {
		String value = param(name);
		if (value == null || value.isBlank()) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw HttpError.badRequest("Parameter " + name + " is not a number");
		}
	}

	public Map<String, List<String>> query() {
		return query;
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	public byte[] bodyBytes() {
		if (body == null) {
			try {
				body = exchange.getRequestBody().readAllBytes();
			} catch (IOException e) {
				throw HttpError.badRequest("Unreadable body");
			}
		}
		return body;
	}

	/** Body as text: UTF-8 when valid, else Latin-1 (the app's StringEntity default). */
	public String bodyText() {
		byte[] bytes = bodyBytes();
		try {
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	/** Body as a JSON object whatever the Content-Type; an empty body gives {}. */
	public JSONObject json() {
		String text = bodyText().trim();
		if (text.isEmpty()) {
			return new JSONObject();
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw HttpError.badRequest("Body is not a JSON object");
		}
	}

	/** The member of the Basic userId:token session, or null when missing or wrong. */
	public Member optionalMember() {
		return server.members().authenticate(header("Authorization"));
	}

	/** The session member; 401 when missing or wrong (the app then logs out). */
	public Member member() {
		Member member = optionalMember();
		if (member == null) {
			throw HttpError.unauthorized();
		}
		return member;
	}

	/** The session member, for a path id that must be "me" or the member's own id (else 403). */
	public Member self(String idOrMe) {
		Member member = member();
		if (!isSelf(member, idOrMe)) {
			throw HttpError.forbidden("forbidden", "Not allowed for another member");
		}
		return member;
	}

	/** Any member by path id, "me" being the session member; needs a session, 404 when unknown. */
	public Member user(String idOrMe) {
		Member member = member();
		if (isSelf(member, idOrMe)) {
			return member;
		}
		Member other = server.members().byId(idOrMe);
		if (other == null) {
			throw HttpError.notFound("No such member: " + idOrMe);
		}
		return other;
	}

	static boolean isSelf(Member member, String idOrMe) {
		return "me".equals(idOrMe) || member.id().equals(idOrMe);
	}

	/** Absolute URL on this server for a path, e.g. url("/public-v1/users/7/public"). */
	public String url(String path) {
		return server.getUrl() + path;
	}

	private static Map<String, List<String>> parseQuery(String raw) {
		Map<String, List<String>> result = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return result;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
		return result;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw HttpError.badRequest("Bad query encoding");
		}
	}
}
