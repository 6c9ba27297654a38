/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members' mail (CommunicationService): the postbox, the inbox/sent/trash folders, one
 * conversation, the conversations with one correspondent, marking messages read and moving
 * conversations to the trash. A conversation is between two members; it is in a member's inbox
 * while it holds a message to them, in their sent folder while it holds one from them, and in their
 * trash instead once they trash it (until a new message arrives). A folder row carries the
 * conversation's latest message of that folder, which its type and unread filters and the unread
 * counts of me/private go by. Reading a conversation and sending a text need a subscription. The
 * likes, nudges and latest icebreaker a member sent another show in that one's public user
 * (interactions); the next icebreaker to the same member may be sent a week after the last.
 */
public class MailRoutes implements Routes {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss,SSS'Z'")
			.withZone(ZoneOffset.UTC);

	/** How long a member waits after an icebreaker before sending the same member another. */
	private static final Duration ICEBREAKER_WAIT = Duration.ofDays(7);

	/** Message type -> its unread count in aggregateStatistics and the inbox statistics. */
	private static final Map<String, String> COUNTS = Map.of("text", "unreadMessages", "icebreaker",
			"unreadIcebreakers", "like", "unreadLikes", "nudge", "unreadNudges");

	private static final class Message {
		final String id, conversationId, from, to, type, body, bodyKey, subject, sentAt;
		final Instant sent = Instant.now();
		final long seq;
		boolean read;

		Message(long seq, String conversationId, String from, String to, String type, String body, String bodyKey,
				String subject) {
			this.seq = seq;
			this.id = "m" + seq;
			this.conversationId = conversationId;
			this.from = from;
			this.to = to;
			this.type = type;
			this.body = body;
			this.bodyKey = bodyKey;
			this.subject = subject;
			this.sentAt = DATE.format(sent);
		}
	}

	private static final class Conversation {
		final String id;
		final String subject;
		final List<Message> messages = new ArrayList<>();
		final Set<String> trashedBy = new HashSet<>();

		Conversation(String id, String subject) {
			this.id = id;
			this.subject = subject;
		}

		boolean involves(String memberId) {
			Message first = messages.get(0);
			return first.from.equals(memberId) || first.to.equals(memberId);
		}

		String other(String memberId) {
			Message first = messages.get(0);
			return first.from.equals(memberId) ? first.to : first.from;
		}

		/** The latest message of the folder ("inbox", "sent", "trash"; "": all but the trash), or null when not in it. */
		Message latest(String memberId, String folder) {
			if (folder.equals("trash") != trashedBy.contains(memberId)) {
				return null;
			}
			for (int i = messages.size() - 1; i >= 0; i--) {
				Message message = messages.get(i);
				if (!(folder.equals("inbox") && !message.to.equals(memberId) || folder.equals("sent") && !message.from.equals(memberId))) {
					return message;
				}
			}
			return null;
		}
	}

	private final List<Conversation> conversations = new ArrayList<>();
	private long seq;
	/** bodyKey -> text of icebreakers, likes and nudges (data file "messageTexts"). */
	private JSONObject texts;

	@Override
	public void register(AppServer server) {
		texts = server.data().optJSONObject("messageTexts");
		texts = texts == null ? new JSONObject() : texts;
		for (Map.Entry<String, String> count : COUNTS.entrySet()) {
			server.users().setCounter(count.getValue(), member -> unread(member.id(), count.getKey()));
		}
		server.users().addDecorator((view, member, viewer, json) -> {
			if (view == UserJson.View.PUBLIC) {
				sentTo(member, viewer, json.getJSONObject("interactions"));
			}
		});
		String mailbox = "/public-v1/users/(?<id>[^/]+)/mailbox/";
		server.route("POST", mailbox + "postbox", this::send);
		server.route("GET", mailbox + "folders/(?<folder>inbox|sent|trash)", this::folder);
		server.route("POST", mailbox + "folders/trash", this::trash);
		server.route("GET", mailbox + "conversations/correspondent/(?<other>[^/]+)", this::correspondent);
		server.route("GET", mailbox + "conversations/(?<cid>[^/]+)", this::conversation);
		server.route("POST", mailbox + "readmessages", this::read);
	}

	/**
	 * A Message ({"to","type","body"|"bodyKey","subject"?,"conversationId"?}) from the session
	 * member: added to the given conversation of the two, else to a new one; refused (403) when the
	 * recipient hid the sender.
	 */
	private synchronized Reply send(Request request) throws JSONException {
		Member sender = request.self(request.path("id"));
		JSONObject json = request.json();
		Member recipient = request.server().members().byId(json.optString("to"));
		String type = json.optString("type");
		if (recipient == null || recipient == sender) {
			throw HttpError.notFound("No such recipient: " + json.optString("to"));
		}
		if (request.server().group(HideReportRoutes.class).hides(recipient, sender)) {
			throw HttpError.forbidden("user.hidden", recipient.string("firstName") + " is not accepting your messages.");
		}
		if (!COUNTS.containsKey(type)) {
			throw HttpError.badRequest("Unknown message type " + type);
		}
		String body = json.optString("body");
		if (type.equals("text")) {
			if (body.isBlank()) {
				throw HttpError.badRequest("A message needs a body");
			}
			requireSubscriber(request, sender);
		} else {
			body = texts.optString(json.optString("bodyKey"), json.optString("bodyKey"));
		}
		Conversation conversation;
		if (json.has("conversationId")) {
			conversation = find(json.getString("conversationId"), sender);
			if (!conversation.involves(recipient.id())) {
				throw HttpError.notFound("Not a conversation with " + recipient.id());
			}
		} else {
			conversation = new Conversation("c" + (++seq), json.optString("subject"));
			conversations.add(conversation);
		}
		conversation.messages.add(new Message(++seq, conversation.id, sender.id(), recipient.id(), type, body,
				json.optString("bodyKey", null), json.optString("subject", null)));
		conversation.trashedBy.clear();
		return Reply.done();
	}

	/**
	 * start, count, types (repeated) and status=unread -> {"folders":{"<folder>":{"name",
	 * "statistics","conversations"}}}, latest first.
	 */
	private synchronized Reply folder(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		String folder = request.path("folder");
		List<String> types = request.params("types");
		boolean unread = "unread".equals(request.param("status"));
		List<Conversation> found = new ArrayList<>();
		for (Conversation conversation : conversations) {
			Message latest = conversation.latest(member.id(), folder);
			if (latest != null && (types.isEmpty() || types.contains(latest.type)) && (!unread || isUnread(latest, member.id()))) {
				found.add(conversation);
			}
		}
		JSONObject statistics = new JSONObject();
		for (Map.Entry<String, String> count : COUNTS.entrySet()) {
			statistics.put(count.getValue(), new JSONObject().put("count", unread(member.id(), count.getKey())));
		}
		JSONObject json = new JSONObject().put("name", folder).put("statistics", statistics)
				.put("conversations", page(request, member, folder, found));
		return Reply.ok(new JSONObject().put("folders", new JSONObject().put(folder, json)));
	}

	/** start, count and folder (none: all but the trash) -> {"conversations":[...]}, latest first. */
	private synchronized Reply correspondent(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		Member other = request.user(request.path("other"));
		String folder = request.param("folder") == null ? "" : request.param("folder");
		List<Conversation> found = new ArrayList<>();
		for (Conversation conversation : conversations) {
			if (conversation.involves(member.id()) && conversation.other(member.id()).equals(other.id())
					&& conversation.latest(member.id(), folder) != null) {
				found.add(conversation);
			}
		}
		return Reply.ok(new JSONObject().put("conversations", page(request, member, folder, found)));
	}

	/** One conversation with its messages from start, count of them, oldest first; subscribers only. */
	private synchronized Reply conversation(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		Conversation conversation = find(request.path("cid"), member);
		requireSubscriber(request, member);
		int start = Math.max(0, request.intParam("start", 0));
		int end = (int) Math.min(conversation.messages.size(), start + (long) request.intParam("count", Integer.MAX_VALUE));
		return Reply.ok(json(conversation, member, conversation.messages.subList(Math.min(start, end), end), request));
	}

	/** {"conversations":[{"conversationId"}...]}: moves them to the member's trash. */
	private synchronized Reply trash(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		JSONArray list = request.json().optJSONArray("conversations");
		for (int i = 0; list != null && i < list.length(); i++) {
			find(list.getJSONObject(i).optString("conversationId"), member).trashedBy.add(member.id());
		}
		return Reply.done();
	}

	/** {"messages":[{"id"}...]}: marks the member's received messages among them read. */
	private synchronized Reply read(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		JSONArray list = request.json().optJSONArray("messages");
		Set<String> ids = new HashSet<>();
		for (int i = 0; list != null && i < list.length(); i++) {
			ids.add(list.getJSONObject(i).optString("id"));
		}
		for (Conversation conversation : conversations) {
			for (Message message : conversation.messages) {
				if (ids.contains(message.id) && message.to.equals(member.id())) {
					message.read = true;
				}
			}
		}
		return Reply.done();
	}

	/**
	 * The likes ({bodyKey: date}), nudges ([{"date"}], oldest first) and latest icebreaker
	 * ([{"key","lastSentDate","eligibleDate"}]) the viewer sent the member.
	 */
	private synchronized void sentTo(Member member, Member viewer, JSONObject interactions) throws JSONException {
		JSONObject likes = new JSONObject();
		JSONArray nudges = new JSONArray();
		Message icebreaker = null;
		for (Conversation conversation : conversations) {
			for (Message message : conversation.messages) {
				if (message.from.equals(viewer.id()) && message.to.equals(member.id())) {
					if (message.type.equals("like")) {
						likes.put(message.bodyKey, message.sentAt);
					} else if (message.type.equals("nudge")) {
						nudges.put(new JSONObject().put("date", message.sentAt));
					} else if (message.type.equals("icebreaker") && (icebreaker == null || message.seq > icebreaker.seq)) {
						icebreaker = message;
					}
				}
			}
		}
		interactions.put("likes", likes).put("nudges", nudges);
		if (icebreaker != null) {
			interactions.put("icebreakers", new JSONArray().put(new JSONObject().put("key", icebreaker.bodyKey)
					.put("lastSentDate", icebreaker.sentAt).put("eligibleDate", DATE.format(icebreaker.sent.plus(ICEBREAKER_WAIT)))));
		}
	}

	private static void requireSubscriber(Request request, Member member) throws JSONException {
		if (!member.isSubscriber()) {
			throw new HttpError(Reply.json(403, new JSONObject().put("reason", "subscription.required")
					.put("message", "Subscribe to read and send messages.")
					.put("selectPlanUrl", request.url("/public-v1/users/" + member.id() + "/subscription/select-plans"))));
		}
	}

	private Conversation find(String id, Member member) {
		for (Conversation conversation : conversations) {
			if (conversation.id.equals(id) && conversation.involves(member.id())) {
				return conversation;
			}
		}
		throw HttpError.notFound("No such conversation: " + id);
	}

	private static boolean isUnread(Message message, String memberId) {
		return message.to.equals(memberId) && !message.read;
	}

	/** Inbox conversations whose latest received message is an unread one of the type. */
	private synchronized int unread(String memberId, String type) {
		int count = 0;
		for (Conversation conversation : conversations) {
			Message latest = conversation.latest(memberId, "inbox");
			if (latest != null && latest.type.equals(type) && isUnread(latest, memberId)) {
				count++;
			}
		}
		return count;
	}

	/** The start/count page of the conversations, latest first, each with its latest message of the folder. */
	private JSONArray page(Request request, Member member, String folder, List<Conversation> found) throws JSONException {
		found.sort(Comparator.comparingLong((Conversation conversation) -> conversation.latest(member.id(), folder).seq).reversed());
		int start = Math.max(0, request.intParam("start", 0));
		int end = Math.min(found.size(), start + Math.max(0, request.intParam("count", 20)));
		JSONArray page = new JSONArray();
		for (int i = start; i < end; i++) {
			page.put(json(found.get(i), member, List.of(found.get(i).latest(member.id(), folder)), request));
		}
		return page;
	}

	/** A conversation as MailboxParser reads it, for the member, with the given messages. */
	private static JSONObject json(Conversation conversation, Member member, List<Message> messages, Request request)
			throws JSONException {
		boolean unread = false;
		for (Message message : conversation.messages) {
			unread |= isUnread(message, member.id());
		}
		AppServer server = request.server();
		JSONArray list = new JSONArray();
		for (Message message : messages) {
			list.put(new JSONObject().put("id", message.id).put("conversationId", message.conversationId)
					.put("type", message.type).put("body", message.body).put("bodyKey", message.bodyKey)
					.put("subject", message.subject).put("sentAt", message.sentAt)
					.put("status", isUnread(message, member.id()) ? "unread" : "read")
					.put("direction", message.from.equals(member.id()) ? "out" : "in")
					.put("from", message.from).put("to", message.to));
		}
		return new JSONObject().put("conversationId", conversation.id).put("type", conversation.messages.get(0).type)
				.put("status", unread ? "unread" : "read").put("subject", conversation.subject)
				.put("subjectSuppressed", false)
				.put("conversationURI", new JSONObject().put("href",
						request.url("/public-v1/users/" + member.id() + "/mailbox/conversations/" + conversation.id)))
				.put("correspondent", server.users().basicJson(server.members().byId(conversation.other(member.id())), member))
				.put("messages", list);
	}
}
