/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo albums (ImageService): the member's own album (GET users/{id}/photo-album) and another
 * member's (GET users/{id}/public/photo-album), an image uploaded into a slot (POST
 * .../slots/{n}/image with the image bytes), a slot's caption or primary flag (PUT .../slots/{n}),
 * a slot emptied (POST .../slots/{n}/delete) and the stored image itself (GET .../slots/{n}/image,
 * the href of every size). Albums live in memory, seeded from the data file's "photos" ({member id:
 * [{"slot","image" (base64),"caption","primary"}]}); a member who has one gets photosCount and
 * primaryPhoto from it in every user JSON.
 */
public class PhotoRoutes implements Routes {

	/** The sizes of a photo's "types", each an {"href"}. */
	private static final List<String> SIZES = List.of("large", "medium", "mini", "original", "thumb", "tiny");

	/** One stored photo of a slot. */
	static final class Photo {
		final byte[] bytes;
		final String md5;
		final String date = Instant.now().toString();
		String caption = "";
		boolean primary;

		Photo(byte[] bytes) {
			this.bytes = bytes;
			this.md5 = md5(bytes);
		}
	}

	/** Member id -> slot -> photo. */
	private final Map<String, TreeMap<Integer, Photo>> albums = new ConcurrentHashMap<>();
	private AppServer server;

	@Override
	public void register(AppServer server) {
		this.server = server;
		String slot = "/public-v1/users/(?<id>[^/]+)/photo-album/slots/(?<slot>[0-9]{1,4})";
		server.route("GET", "/public-v1/users/(?<id>[^/]+)/photo-album", this::album);
		server.route("GET", "/public-v1/users/(?<id>[^/]+)/public/photo-album", this::publicAlbum);
		server.route("POST", slot + "/image", this::upload);
		server.route("GET", slot + "/image", this::image);
		server.route("PUT", slot, this::update);
		server.route("POST", slot + "/delete", this::delete);
		seed(server.data().optJSONObject("photos"));
		server.users().addDecorator((view, member, viewer, json) -> {
			TreeMap<Integer, Photo> album = albums.get(member.id());
			if (album == null) {
				return;
			}
			synchronized (album) {
				json.put("photosCount", album.size());
				json.remove("primaryPhoto");
				for (Map.Entry<Integer, Photo> entry : album.entrySet()) {
					if (entry.getValue().primary) {
						json.put("primaryPhoto", photoJson(member.id(), entry.getKey(), entry.getValue()));
					}
				}
			}
		});
	}

	/** The member's album, created empty on first use. */
	public TreeMap<Integer, Photo> album(Member member) {
		return albums.computeIfAbsent(member.id(), id -> new TreeMap<>());
	}

	private Reply album(Request request) throws JSONException {
		return Reply.ok(albumJson(request.self(request.path("id"))));
	}

	/** Another member's album; 404 when the member is unknown. */
	private Reply publicAlbum(Request request) throws JSONException {
		return Reply.ok(albumJson(request.user(request.path("id"))));
	}

	/** Stores the body as the slot's image, replacing one already there; answers the album. */
	private Reply upload(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		int slot = slot(request);
		byte[] bytes = request.bodyBytes();
		if (bytes.length == 0) {
			throw HttpError.badRequest("No image");
		}
		put(member, slot, bytes);
		return Reply.ok(albumJson(member));
	}

	/** Stores an image in the member's slot, replacing one already there. */
	public void put(Member member, int slot, byte[] bytes) {
		put(member, slot, new Photo(bytes));
	}

	private void put(Member member, int slot, Photo photo) {
		TreeMap<Integer, Photo> album = album(member);
		synchronized (album) {
			album.put(slot, photo);
		}
	}

	/** Empties the slot; answers the album without it. */
	private Reply delete(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		TreeMap<Integer, Photo> album = album(member);
		synchronized (album) {
			if (album.remove(slot(request)) == null) {
				throw HttpError.notFound("No photo in slot " + request.path("slot"));
			}
		}
		return Reply.ok(albumJson(member));
	}

	private void seed(JSONObject photos) {
		for (Iterator<String> ids = photos == null ? Collections.emptyIterator() : photos.keys(); ids.hasNext();) {
			String id = ids.next();
			JSONArray list = photos.optJSONArray(id);
			for (int i = 0; i < list.length(); i++) {
				JSONObject seed = list.optJSONObject(i);
				Photo photo = new Photo(Base64.getDecoder().decode(seed.optString("image")));
				photo.caption = seed.optString("caption", "");
				photo.primary = seed.optBoolean("primary");
				put(server.members().byId(id), seed.optInt("slot"), photo);
			}
		}
	}

	/** {"caption": str} sets the caption; {"primary": true} makes the slot the only primary one. */
	private Reply update(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		int slot = slot(request);
		JSONObject body = request.json();
		TreeMap<Integer, Photo> album = album(member);
		synchronized (album) {
			Photo photo = album.get(slot);
			if (photo == null) {
				throw HttpError.notFound("No photo in slot " + slot);
			}
			if (body.has("caption")) {
				photo.caption = body.optString("caption", "");
			}
			if (body.optBoolean("primary")) {
				for (Photo other : album.values()) {
					other.primary = false;
				}
				photo.primary = true;
			}
		}
		return Reply.ok(albumJson(member));
	}

	/** The stored bytes of a slot; any session may fetch them. */
	private Reply image(Request request) {
		Member owner = request.user(request.path("id"));
		TreeMap<Integer, Photo> album = albums.get(owner.id());
		Photo photo = null;
		if (album != null) {
			synchronized (album) {
				photo = album.get(slot(request));
			}
		}
		if (photo == null) {
			throw HttpError.notFound("No photo in slot " + request.path("slot"));
		}
		boolean png = photo.bytes.length > 3 && photo.bytes[1] == 'P' && photo.bytes[2] == 'N' && photo.bytes[3] == 'G';
		return Reply.bytes(200, png ? "image/png" : "image/jpeg", photo.bytes);
	}

	private static int slot(Request request) {
		int slot = Integer.parseInt(request.path("slot"));
		if (slot < 1) {
			throw HttpError.badRequest("Slots start at 1");
		}
		return slot;
	}

	/** {"userId","primaryPhoto":slot,"primaryCandidate":slot,"photos":[...]} as ImageResponseParser reads it. */
	public JSONObject albumJson(Member member) throws JSONException {
		TreeMap<Integer, Photo> album = album(member);
		JSONArray photos = new JSONArray();
		int primary = 0;
		synchronized (album) {
			for (Map.Entry<Integer, Photo> entry : album.entrySet()) {
				photos.put(photoJson(member.id(), entry.getKey(), entry.getValue()));
				if (entry.getValue().primary) {
					primary = entry.getKey();
				}
			}
		}
		return new JSONObject().put("userId", member.id()).put("primaryPhoto", primary)
				.put("primaryCandidate", primary).put("photos", photos);
	}

	/** One photo as ImageResponseParser.parsePhotoData reads it; every size is the stored image. */
	JSONObject photoJson(String memberId, int slot, Photo photo) throws JSONException {
		JSONObject types = new JSONObject();
		String href = server.getUrl() + "/public-v1/users/" + memberId + "/photo-album/slots/" + slot + "/image";
		for (String size : SIZES) {
			types.put(size, new JSONObject().put("href", href));
		}
		return new JSONObject()
				.put("index", slot)
				.put("caption", photo.caption)
				.put("approvedCaption", photo.caption)
				.put("captionApproval", "approved")
				.put("origin", "device")
				.put("photoApproval", "approved")
				.put("photoMD5", photo.md5)
				.put("primaryApproval", "approved")
				.put("primaryCandidate", photo.primary)
				.put("primaryPhoto", photo.primary)
				.put("updateDate", photo.date)
				.put("types", types);
	}

	private static String md5(byte[] bytes) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
