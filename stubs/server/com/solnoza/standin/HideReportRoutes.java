/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Hiding and reporting members (CommunicationService.hideProfile / reportUser). A hidden member
 * leaves the hider's search results (SearchRoutes) and can no longer write to the hider
 * (MailRoutes). A report is kept with the reporter and the reported member.
 */
public class HideReportRoutes implements Routes {

	/** One report as the app sent it. */
	public record Report(Member by, Member of, JSONObject body) {}

	/** Member id -> ids of the members it hid. */
	private final Map<String, Set<String>> hidden = new ConcurrentHashMap<>();
	private final List<Report> reports = new ArrayList<>();

	@Override
	public void register(AppServer server) {
		server.route("PUT", "/public-v1/users/me/hidden-users/(?<id>[^/]+)", this::hide);
		server.route("POST", "/public-v1/users/(?<id>[^/]+)/reports", this::report);
	}

	private Reply hide(Request request) {
		Member member = request.member();
		Member other = request.user(request.path("id"));
		hidden.computeIfAbsent(member.id(), id -> ConcurrentHashMap.newKeySet()).add(other.id());
		return Reply.done();
	}

	/** {"reason","details","phoneNumber":{"areaCode","prefix","lineNumber"}} about the path's member. */
	private synchronized Reply report(Request request) {
		Member member = request.member();
		Member other = request.user(request.path("id"));
		reports.add(new Report(member, other, request.json()));
		return Reply.done();
	}

	/** Whether the member hid the other. */
	public boolean hides(Member member, Member other) {
		return hidden.getOrDefault(member.id(), Set.of()).contains(other.id());
	}

	/** The reports the member made or was the subject of. */
	public synchronized List<Report> reports(Member member) {
		List<Report> found = new ArrayList<>();
		for (Report report : reports) {
			if (report.by() == member || report.of() == member) {
				found.add(report);
			}
		}
		return found;
	}
}
