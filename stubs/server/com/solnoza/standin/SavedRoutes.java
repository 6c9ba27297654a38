/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved members and profile views (SavedViewedProfileService): a member saves and unsaves others,
 * lists the members it saved, and, as a subscriber, the members who saved or viewed it. Views are
 * recorded by UserRoutes when a member fetches another's public profile. Lists are newest first;
 * a save or view stays new (unread) until the list's reset link is posted. The unread counts feed
 * savedBy and viewedBy of aggregateStatistics; savedStatus tells the viewer's own saves.
 */
public class SavedRoutes implements Routes {

	/** One save or view: who did it to whom, and whether the target has seen it in its list. */
	private static final class Mark {
		final Member by;
		final Member of;
		boolean read;

		Mark(Member by, Member of) {
			this.by = by;
			this.of = of;
		}
	}

	private final List<Mark> saves = new ArrayList<>();
	private final List<Mark> views = new ArrayList<>();

	@Override
	public void register(AppServer server) {
		server.route("GET", "/public-v1/users/me/saved-users", this::savedUsers);
		server.route("PUT", "/public-v1/users/me/saved-users/(?<id>[^/]+)", this::save);
		server.route("POST", "/public-v1/users/me/saved-users/(?<id>[^/]+)/delete", this::unsave);
		server.route("GET", "/public-v1/users/(?<id>[^/]+)/(?<list>saved-me|viewed-me)", this::byOthers);
		server.route("POST", "/public-v1/users/(?<id>[^/]+)/(?<list>saved-me|viewed-me)/reset", this::reset);
		server.users().setCounter("savedBy", member -> unread(saves, member));
		server.users().setCounter("viewedBy", member -> unread(views, member));
		server.users().addDecorator((view, member, viewer, json) -> {
			if (view != UserJson.View.PRIVATE && isSaved(viewer, member)) {
				json.getJSONObject("interactions").put("savedStatus", "SAVED");
			}
		});
	}

	/** Records that viewer fetched member's profile; a repeated view comes first and new again. */
	synchronized void viewed(Member viewer, Member member) {
		if (viewer != member) {
			views.remove(find(views, viewer, member));
			views.add(0, new Mark(viewer, member));
		}
	}

	private synchronized boolean isSaved(Member viewer, Member member) {
		return find(saves, viewer, member) != null;
	}

	private synchronized Reply save(Request request) {
		Member member = request.member();
		Member other = other(request);
		if (find(saves, member, other) == null) {
			saves.add(0, new Mark(member, other));
		}
		return Reply.done();
	}

	private synchronized Reply unsave(Request request) {
		saves.remove(find(saves, request.member(), other(request)));
		return Reply.done();
	}

	/** start, count -> {"users":[basic user...]}, the members the session member saved. */
	private synchronized Reply savedUsers(Request request) throws JSONException {
		Member member = request.member();
		JSONArray users = new JSONArray();
		for (Mark save : page(request, saves, mark -> mark.by == member)) {
			users.put(request.server().users().basicJson(save.of, member));
		}
		return Reply.ok(new JSONObject().put("users", users));
	}

	/**
	 * start, count -> {"users","readStatus","reset":{"href"}}, who saved or viewed the member;
	 * subscribers only (403 subscription.required with the plans link otherwise).
	 */
	private synchronized Reply byOthers(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		if (!member.isSubscriber()) {
			throw new HttpError(Reply.json(403, new JSONObject().put("reason", "subscription.required")
					.put("message", "Subscribe to see who saved or viewed you")
					.put("selectPlanUrl", request.url("/public-v1/users/" + member.id() + "/subscription/select-plans"))));
		}
		JSONArray users = new JSONArray();
		JSONArray readStatus = new JSONArray();
		for (Mark mark : page(request, list(request), mark -> mark.of == member)) {
			users.put(request.server().users().basicJson(mark.by, member));
			readStatus.put(mark.read ? "read" : "unread");
		}
		return Reply.ok(new JSONObject().put("users", users).put("readStatus", readStatus).put("reset", new JSONObject()
				.put("href", request.url("/public-v1/users/" + member.id() + "/" + request.path("list") + "/reset"))));
	}

	/** Marks every save or view of the member as seen. */
	private synchronized Reply reset(Request request) {
		Member member = request.self(request.path("id"));
		for (Mark mark : list(request)) {
			if (mark.of == member) {
				mark.read = true;
			}
		}
		return Reply.done();
	}

	private List<Mark> list(Request request) {
		return request.path("list").equals("saved-me") ? saves : views;
	}

	private static Member other(Request request) {
		Member other = request.server().members().byId(request.path("id"));
		if (other == null) {
			throw HttpError.notFound("No such member: " + request.path("id"));
		}
		return other;
	}

	private static List<Mark> page(Request request, List<Mark> marks, java.util.function.Predicate<Mark> which) {
		List<Mark> all = new ArrayList<>();
		for (Mark mark : marks) {
			if (which.test(mark)) {
				all.add(mark);
			}
		}
		int start = Math.min(all.size(), Math.max(0, request.intParam("start", 0)));
		int count = Math.max(0, request.intParam("count", 8));
		return all.subList(start, Math.min(all.size(), start + count));
	}

	private static Mark find(List<Mark> marks, Member by, Member of) {
		for (Mark mark : marks) {
			if (mark.by == by && mark.of == of) {
				return mark;
			}
		}
		return null;
	}

	private synchronized int unread(List<Mark> marks, Member member) {
		int count = 0;
		for (Mark mark : marks) {
			if (mark.of == member && !mark.read) {
				count++;
			}
		}
		return count;
	}
}
