/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph API the photo import reads (the app's Facebook SDK stand-in
 * points at GRAPH under this server when the system property facebook.graph.url says so): the
 * signed-in Facebook user's albums (me/albums), an album's photos (ALBUM/photos), the picture of
 * an album or photo (ID/picture?type=thumbnail|album) and each photo's full-size source. The albums
 * come from the data file's "facebookAlbums"; their photos are solid-colour JPEGs of the sizes it
 * names, made at start. Graph calls need an access_token, any non-empty one (sign-in is not
 * rebuilt).
 */
public class GraphRoutes implements Routes {

	public static final String GRAPH = "/graph";
	private static final String SOURCE = "/fbcdn";

	private record Photo(String id, int width, int height, Color color, byte[] source) {}

	private record Album(JSONObject json, List<Photo> photos) {}

	private final Map<String, Album> albums = new LinkedHashMap<>();
	private final Map<String, Photo> photos = new LinkedHashMap<>();

	@Override
	public void register(AppServer server) {
		JSONArray seed = server.data().optJSONArray("facebookAlbums");
		for (int i = 0; seed != null && i < seed.length(); i++) {
			JSONObject album = seed.optJSONObject(i);
			JSONArray list = album.optJSONArray("photos");
			List<Photo> albumPhotos = new ArrayList<>();
			for (int k = 0; k < list.length(); k++) {
				JSONObject entry = list.optJSONObject(k);
				int width = entry.optInt("width");
				int height = entry.optInt("height");
				Color color = Color.getHSBColor(photos.size() * 0.3f, 0.6f, 0.9f);
				Photo photo = new Photo(entry.optString("id"), width, height, color, jpeg(width, height, color));
				photos.put(photo.id(), photo);
				albumPhotos.add(photo);
			}
			albums.put(album.optString("id"), new Album(album, albumPhotos));
		}
		server.route("GET", GRAPH + "/me/albums", this::albums);
		server.route("GET", GRAPH + "/(?<id>[^/]+)/photos", this::photos);
		server.route("GET", GRAPH + "/(?<id>[^/]+)/picture", this::picture);
		server.route("GET", SOURCE + "/(?<id>[^/]+)\\.jpg", this::source);
	}

	/** {"data":[{"id","name","count","cover_photo","link","created_time","updated_time"}],"paging"}. */
	private Reply albums(Request request) throws JSONException {
		String token = token(request);
		JSONArray data = new JSONArray();
		for (Map.Entry<String, Album> entry : albums.entrySet()) {
			JSONObject seed = entry.getValue().json();
			List<Photo> albumPhotos = entry.getValue().photos();
			data.put(new JSONObject()
					.put("id", entry.getKey())
					.put("name", seed.optString("name"))
					.put("count", albumPhotos.size())
					.put("cover_photo", albumPhotos.isEmpty() ? "" : albumPhotos.get(0).id())
					.put("link", "https://www.facebook.com/album.php?fbid=" + entry.getKey())
					.put("created_time", seed.optString("updated_time"))
					.put("updated_time", seed.optString("updated_time")));
		}
		return Reply.ok(page(request, data, "/me/albums", token));
	}

	/** {"data":[{"id","width","height","position","source","created_time","updated_time"}]}. */
	private Reply photos(Request request) throws JSONException {
		String token = token(request);
		Album album = albums.get(request.path("id"));
		if (album == null) {
			throw graphError(404, "Unsupported get request.");
		}
		JSONArray data = new JSONArray();
		for (Photo photo : album.photos()) {
			data.put(new JSONObject()
					.put("id", photo.id())
					.put("width", photo.width())
					.put("height", photo.height())
					.put("position", data.length() + 1)
					.put("source", request.url(SOURCE + "/" + photo.id() + ".jpg"))
					.put("created_time", album.json().optString("updated_time"))
					.put("updated_time", album.json().optString("updated_time")));
		}
		return Reply.ok(page(request, data, "/" + request.path("id") + "/photos", token));
	}

	/**
	 * The photo's, or an album's cover photo's, picture scaled to fit 100 pixels (type=thumbnail)
	 * or 180 (type=album).
	 */
	private Reply picture(Request request) {
		token(request);
		Photo photo = photos.get(request.path("id"));
		Album album = albums.get(request.path("id"));
		if (photo == null && album != null && !album.photos().isEmpty()) {
			photo = album.photos().get(0);
		}
		if (photo == null) {
			throw graphError(404, "Unsupported get request.");
		}
		double box = "thumbnail".equals(request.param("type")) ? 100 : 180;
		double scale = Math.min(1, box / Math.max(photo.width(), photo.height()));
		int width = (int) Math.max(1, Math.round(photo.width() * scale));
		int height = (int) Math.max(1, Math.round(photo.height() * scale));
		return Reply.bytes(200, "image/jpeg", jpeg(width, height, photo.color()));
	}

	/** The full-size image, as a photo's "source" link serves it; it needs no token. */
	private Reply source(Request request) {
		Photo photo = photos.get(request.path("id"));
		if (photo == null) {
			throw HttpError.notFound("No photo " + request.path("id"));
		}
		return Reply.bytes(200, "image/jpeg", photo.source());
	}

	/**
	 * The page of data that limit (default 25; 0 for all) and offset ask for, with the paging links
	 * of a paged request: "next" always (the app's album parser requires it), "previous" after the
	 * first page.
	 */
	private JSONObject page(Request request, JSONArray all, String path, String token) throws JSONException {
		int limit = request.intParam("limit", 25);
		int offset = request.intParam("offset", 0);
		int end = limit <= 0 ? all.length() : Math.min(all.length(), offset + limit);
		JSONArray data = new JSONArray();
		for (int i = Math.max(0, offset); i < end; i++) {
			data.put(all.get(i));
		}
		JSONObject page = new JSONObject().put("data", data);
		if (limit > 0) {
			String link = request.url(GRAPH + path) + "?limit=" + limit + "&access_token="
					+ URLEncoder.encode(token, StandardCharsets.UTF_8) + "&offset=";
			JSONObject paging = new JSONObject().put("next", link + (offset + limit));
			if (offset > 0) {
				paging.put("previous", link + Math.max(0, offset - limit));
			}
			page.put("paging", paging);
		}
		return page;
	}

	/** The request's access token; a Graph OAuth error without one. */
	private static String token(Request request) {
		String token = request.param("access_token");
		if (token == null || token.isEmpty()) {
			throw graphError(400, "An active access token must be used to query information about the current user.");
		}
		return token;
	}

	/** A Graph error body {"error":{"message","type"}}, which the SDK hands to onFacebookError. */
	private static HttpError graphError(int status, String message) {
		try {
			String type = status == 400 ? "OAuthException" : "GraphMethodException";
			return new HttpError(Reply.json(status, new JSONObject().put("error",
					new JSONObject().put("message", message).put("type", type))));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] jpeg(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
