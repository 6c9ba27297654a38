/*
 * Tests the mailbox, conversation, compose and icebreaker screens against the in-process server.
 * Messages are planted by calling the server's mailbox API as another member through app.as. The
 * app is then driven through login and its screens, and results are read back from the list rows
 * and from the server's folders. Every wait goes through until, which settles the app for up to
 * twenty seconds. The MailboxDataHandler singleton holds the loaded folder and the query state,
 * and tests read it directly to check paging and offline refresh.
 */
package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnoza.android.service.search.SearchResponseParser;
import com.solnoza.android.store.MailboxDataHandler;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.comm.ComposeMessageActivity;
import com.solnoza.android.ui.comm.IcebreakerActivity;
import com.solnoza.android.ui.comm.MailboxActivity;
import com.solnoza.android.ui.comm.MessageThreadActivity;
import com.solnoza.android.ui.subscription.SelectPlanActivity;
import com.solnoza.standin.Member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailTest {

	/**
	 * Each test builds its own app, and stop tears it down afterwards.
	 */
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/** Another member sends a message (type text: body; else bodyKey). */
	private void send(String fromEmail, String toId, String type, String text, String subject) throws Exception {
		// Text messages carry their words in body, other types carry a bodyKey; a subject is added
		// only when one is given, so icebreakers and nudges go without.
		JSONObject message = new JSONObject().put("to", toId).put("type", type).put(type.equals("text") ? "body" : "bodyKey", text);
		app.as(fromEmail, "POST", "/public-v1/users/{me}/mailbox/postbox", subject == null ? message : message.put("subject", subject));
	}

	/** A member's folder as the server keeps it. */
	private JSONArray folder(String email, String folder) throws Exception {
		// Asks for up to 100 conversations from the start, more than any test here plants (at most
		// 22).
		return app.as(email, "GET", "/public-v1/users/{me}/mailbox/folders/" + folder + "?start=0&count=100", null)
				.getJSONObject("folders").getJSONObject(folder).getJSONArray("conversations");
	}

	private void until(String what, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Fails with the waited-for condition in the message once twenty seconds have passed.
			assertTrue("waiting for " + what, System.currentTimeMillis() < end);
			app.settle();
		}
	}

	private ListView list() {
		return (ListView) app.view(R.id.mailbox_listview);
	}

	/** The names of the rows shown; a view-all row shows its text. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++) {
			View row = list().getChildAt(i);
			// A view-all row has no name field, so the row itself is read as text, which casts it
			// to a TextView.
			rows.add(text(row.findViewById(R.id.email_name) == null ? row : row.findViewById(R.id.email_name)));
		}
		return rows;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private String subject(int row) {
		return text(list().getChildAt(row).findViewById(R.id.email_subject));
	}

	/**
	 * The row count includes any view-all row, and the wait needs an exact match, so a page that
	 * is too long also fails.
	 */
	private void openMailbox(String email, int rows) {
		HomeTest.logIn(app, email);
		app.click(R.id.actionbar_email_button);
		app.waitFor(MailboxActivity.class);
		until(rows + " rows", () -> list().getCount() == rows);
	}

	private String toast() {
		// The app's toasts use a custom layout, so the text is read from its own text view.
		return text(ShadowToast.getLatestToast().getView().findViewById(R.id.customToastText));
	}

	@Test
	public void sentMessageArrivesInTheOtherMembersInbox() throws Exception {
		app = App.start();
		// Member 1001 is the account that logs in as complete in openMailbox.
		send("emma@example.com", "1001", "text", "Dinner on Friday?", "Hello from Emma");
		openMailbox("complete@example.com", 1);
		// The badge shows the one unread message.
		assertEquals("1", text(app.view(R.id.actionbar_email_count)));
		View row = list().getChildAt(0);
		assertEquals(Arrays.asList("Emma", "Hello from Emma", "Dinner on Friday?"), Arrays.asList(text(row.findViewById(R.id.email_name)),
				subject(0), text(row.findViewById(R.id.email_message))));
		assertTrue(row.findViewById(R.id.email_new).isShown());
		assertTrue(app.view(R.id.mailbox_inbox_button).isSelected());
		app.click(R.id.mailbox_sent_button);
		// The Sent folder is empty and shows its note with the folder name.
		until("empty sent", () -> app.view(R.id.no_messages_layout).isShown());
		assertEquals("No messages in your sent right now.", text(app.view(R.id.no_messages_text)));
	}

	@Test
	public void subscriberReadsAConversationAndReplies() throws Exception {
		app = App.start();
		// The icebreaker goes to member 1003, whose inbox is opened next.
		send("complete@example.com", "1003", "icebreaker", "icebreaker/coffee", null);
		openMailbox("emma@example.com", 1);
		list().performItemClick(list().getChildAt(0), 0, 0);
		app.waitFor(MessageThreadActivity.class);
		app.waitForView(R.id.messagethread_message_layout);
		assertTrue(app.texts().containsAll(Arrays.asList("Jordan", "He wrote:", "Want to grab a coffee sometime?")));
		// Opening the thread marks the icebreaker read on the server, so the unread icebreakers
		// counter reaches 0.
		until("read on the server", () -> app.server.users().privateJson(app.server.members().byId("1003"))
				.optJSONObject("aggregateStatistics").optJSONObject("unreadIcebreakers").optInt("count") == 0);

		app.type(R.id.messagethread_reply, "Sure, Saturday?");
		assertTrue(app.view(R.id.messagethread_bottombar).isShown());
		app.click(R.id.messagethread_send);
		until("reply shown", () -> app.texts().contains("You wrote:"));
		assertTrue(app.texts().contains("Sure, Saturday?"));
		assertEquals("Message sent to Jordan.", toast());
		// The reply lands first in the other member's inbox as unread, under the same conversation
		// id as the receiver's copy.
		JSONObject inbox = folder("complete@example.com", "inbox").getJSONObject(0);
		JSONObject reply = inbox.getJSONArray("messages").getJSONObject(0);
		assertEquals("Sure, Saturday?", reply.getString("body"));
		assertEquals("1003", reply.getString("from"));
		assertEquals("unread", reply.getString("status"));
		assertEquals(folder("emma@example.com", "inbox").getJSONObject(0).getString("conversationId"), inbox.getString("conversationId"));
	}

	/** The intent the message shortcut of a search result row sends (SearchResultView). */
	private void compose(String toId, String viewerId) throws Exception {
		// Builds the recipient as the viewer would see it, then parses it with the app's own
		// search parser into the compose extra.
		JSONObject user = app.server.users().basicJson(app.server.members().byId(toId), app.server.members().byId(viewerId));
		app.current().startActivity(new Intent(app.current(), ComposeMessageActivity.class)
				.putExtra(Settings.COMPOSE_RECIPIENT, SearchResponseParser.parseBasicUser(new JSONObject(user.toString()))));
		app.waitFor(ComposeMessageActivity.class);
	}

	@Test
	public void composeSendsANewMessage() throws Exception {
		app = App.start();
		HomeTest.logIn(app, "emma@example.com");
		compose("1007", "1003");
		Member liam = app.server.members().byId("1007");
		// The compose header shows the recipient's name, age and city, and headline.
		assertTrue(app.texts().containsAll(Arrays.asList("Liam", liam.age() + ", " + liam.string("city"), liam.string("headline"))));
		app.type(R.id.compose_subject_EditText, "Gallery night");
		app.type(R.id.compose_body_EditText, "Want to come to the opening on Thursday? Entry is €5.");
		assertTrue(app.view(R.id.bottom_pane).isShown());
		app.click(R.id.send_button);
		// A successful send returns to Home and shows a toast.
		app.waitFor(HomeActivity.class);
		assertEquals("Message sent to Liam.", toast());
		JSONObject conversation = folder("liam@example.com", "inbox").getJSONObject(0);
		assertEquals("Gallery night", conversation.getString("subject"));
		assertEquals("Want to come to the opening on Thursday? Entry is €5.", conversation.getJSONArray("messages").getJSONObject(0).getString("body"));
		// The sender's Sent folder now holds the one conversation.
		assertEquals(1, folder("emma@example.com", "sent").length());
	}

	@Test
	public void icebreakerIsSent() throws Exception {
		app = App.start();
		HomeTest.logIn(app, "complete@example.com");
		// The intent the icebreaker shortcut of a search result row sends (SearchResultView).
		app.current().startActivity(new Intent(app.current(), IcebreakerActivity.class).putExtra(Settings.USER_ID, "1003"));
		app.waitFor(IcebreakerActivity.class);
		RadioGroup group = (RadioGroup) app.view(R.id.icebreaker_radiogroup);
		// The group lists six icebreakers; the fourth is the coffee one.
		assertEquals(6, group.getChildCount());
		RadioButton coffee = (RadioButton) group.getChildAt(3);
		assertEquals("Want to grab a coffee sometime?", coffee.getText().toString());
		coffee.performClick();
		app.click(R.id.icebreaker_send_button);
		app.waitFor(HomeActivity.class);
		assertEquals("Icebreaker sent", toast());
		// The server keeps both the key and the text it resolves to.
		JSONObject message = folder("emma@example.com", "inbox").getJSONObject(0).getJSONArray("messages").getJSONObject(0);
		assertEquals("icebreaker", message.getString("type"));
		assertEquals("icebreaker/coffee", message.getString("bodyKey"));
		assertEquals("Want to grab a coffee sometime?", message.getString("body"));
	}

	@Test
	public void nonSubscriberReadingOrSendingATextReachesThePlanScreen() throws Exception {
		// Member 1001 has no subscription, so the plan screen is held and its start intent is
		// checked instead.
		app = App.prepare().hold(SelectPlanActivity.class).launch();
		send("emma@example.com", "1001", "text", "Dinner on Friday?", "Hello from Emma");
		openMailbox("complete@example.com", 1);
		list().performItemClick(list().getChildAt(0), 0, 0);
		app.waitFor(MessageThreadActivity.class);
		// Opening a text thread without a subscription starts the plan screen with the member's
		// plan URL.
		until("plan screen", () -> app.lastStarted().equals(SelectPlanActivity.class.getName()));
		String plans = app.server.getUrl() + "/public-v1/users/1001/subscription/select-plans";
		assertEquals(plans, app.started.get(app.started.size() - 1).getStringExtra(Settings.SUBSCRIPTION_SP_URL));
		assertFalse(app.view(R.id.messagethread_scrollview).isShown());
		// The thread was never shown, so the message stays unread on the server.
		assertEquals("unread", folder("complete@example.com", "inbox").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getString("status"));

		// Counted now so the wait below only accepts a plan start that comes after both the
		// compose start and the send.
		int starts = app.started.size();
		compose("1003", "1001");
		app.type(R.id.compose_body_EditText, "Hi Emma");
		app.click(R.id.send_button);
		until("plan screen", () -> app.started.size() > starts + 1 && app.lastStarted().equals(SelectPlanActivity.class.getName()));
		app.settle();
		// Compose stays open, no alert is shown, and nothing reaches the recipient.
		assertTrue(app.current() instanceof ComposeMessageActivity && !app.current().isFinishing());
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog == null || !dialog.isShowing());
		assertEquals(0, folder("emma@example.com", "inbox").length());
	}

	@Test
	public void inboxPagesByTwenty() throws Exception {
		app = App.start();
		// Twenty-two messages make a first page of 20 plus 2 more.
		for (int i = 1; i <= 22; i++) {
			send("emma@example.com", "1001", "text", "Message " + i, "Subject " + i);
		}
		openMailbox("complete@example.com", 20);
		// Selecting the last loaded row, index 19, triggers the next page.
		list().setSelection(19);
		until("second page", () -> list().getCount() == 22);
		MailboxDataHandler mail = MailboxDataHandler.instance();
		// The folder is ordered newest first: subject 22 first, subject 1 last.
		assertEquals("Subject 22", mail.getFolder().get(0).getSubject());
		assertEquals("Subject 1", mail.getFolder().get(21).getSubject());
		// Back from another folder, and after a delete, scrolling to the end loads the rest.
		inboxAgain();
		list().setSelection(19);
		until("rest after a switch", () -> list().getCount() == 22);
		inboxAgain();
		// The third context menu item marks the row for deletion, as the trash test below shows.
		list().showContextMenuForChild(list().getChildAt(0));
		ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getChildAt(2), 2, 2);
		app.click(R.id.mailbox_delete_button);
		// Deleting one of the first 20 leaves 19 loaded.
		until("one deleted", () -> list().getCount() == 19);
		app.settle();
		// Row 18 is now the last loaded one; scrolling to it loads the remaining two for 21 in
		// all.
		list().setSelection(18);
		until("rest after a delete", () -> list().getCount() == 21);
	}

	/** Goes to Sent and back to the top of the inbox, which shows its first page again. */
	private void inboxAgain() {
		app.click(R.id.mailbox_sent_button);
		// Waits until the Sent query has finished before switching back, so the inbox query does
		// not start while another is running.
		until("sent", () -> !MailboxDataHandler.instance().isQueryInProgress());
		app.view(R.id.mailbox_inbox_button).performClick();
		list().setSelection(0);
		until("first page", () -> list().getCount() == 20);
	}

	@Test
	public void typeTileShowsNewOnesThenAllOfThatType() throws Exception {
		app = App.start();
		send("complete@example.com", "1003", "icebreaker", "icebreaker/coffee", null);
		send("noah@example.com", "1003", "icebreaker", "icebreaker/sayHello", null);
		send("liam@example.com", "1003", "nudge", "nudge/forPhoto", null);
		// Emma has read Noah's icebreaker elsewhere.
		String noahs = folder("emma@example.com", "inbox").getJSONObject(1).getJSONArray("messages").getJSONObject(0).getString("id");
		app.as("emma@example.com", "POST", "/public-v1/users/me/mailbox/readmessages",
				new JSONObject().put("messages", new JSONArray().put(new JSONObject().put("id", noahs))));
		HomeTest.logIn(app, "emma@example.com");
		// Only one icebreaker is still unread after the other was marked read.
		assertEquals("1", text(app.view(R.id.icebreakers_count)));
		app.click(R.id.home_icebreaker_paper);
		app.waitFor(MailboxActivity.class);
		until("new icebreakers", () -> list().getCount() == 2);
		// The tile shows only the new icebreakers plus a view-all row, under a type title, with
		// the folder buttons hidden.
		assertEquals(Arrays.asList("Jordan", "View all icebreakers"), rows());
		assertEquals("Icebreakers", text(app.view(R.id.mailbox_title)));
		assertFalse(app.view(R.id.mailbox_buttons_layout).isShown());
		list().getChildAt(1).performClick();
		// The view-all row replaces the list with every icebreaker, newest first.
		until("all icebreakers", () -> rows().equals(Arrays.asList("Noah", "Jordan")));
	}

	@Test
	public void deleteMovesAConversationToTheTrash() throws Exception {
		app = App.start();
		send("emma@example.com", "1001", "text", "First", "One");
		send("emma@example.com", "1001", "text", "Second", "Two");
		openMailbox("complete@example.com", 2);
		list().showContextMenuForChild(list().getChildAt(0));
		ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The third menu item checks the row and shows the delete bar.
		items.performItemClick(items.getChildAt(2), 2, 2);
		app.settle();
		assertTrue(app.view(R.id.mailbutton_Layout).isShown());
		assertTrue(((CheckBox) list().getChildAt(0).findViewById(R.id.email_checkbox)).isChecked());
		app.click(R.id.mailbox_delete_button);
		until("one left", () -> list().getCount() == 1);
		// Row 0 was the newer message, so the older one stays; the server's trash now holds one
		// conversation.
		assertEquals("One", subject(0));
		assertEquals(1, folder("complete@example.com", "trash").length());
		app.click(R.id.mailbox_trash_button);
		// The Trash folder shows the deleted conversation and its button is selected.
		until("trash", () -> list().getCount() == 1 && subject(0).equals("Two"));
		assertTrue(app.view(R.id.mailbox_trash_button).isSelected());
	}

	@Test
	public void movingAThreadInTheTrashToTheTrashShowsTheNextOne() throws Exception {
		app = App.start();
		send("complete@example.com", "1003", "icebreaker", "icebreaker/coffee", null);
		send("noah@example.com", "1003", "icebreaker", "icebreaker/sayHello", null);
		JSONArray inbox = folder("emma@example.com", "inbox");
		JSONArray trashed = new JSONArray();
		for (int i = 0; i < 2; i++) {
			trashed.put(new JSONObject().put("conversationId", inbox.getJSONObject(i).getString("conversationId")));
		}
		// Both conversations are moved to the trash through the API before login, so the inbox
		// starts empty.
		app.as("emma@example.com", "POST", "/public-v1/users/{me}/mailbox/folders/trash", new JSONObject().put("conversations", trashed));
		HomeTest.logIn(app, "emma@example.com");
		app.click(R.id.actionbar_email_button);
		app.waitFor(MailboxActivity.class);
		until("empty inbox", () -> app.view(R.id.no_messages_layout).isShown());
		app.click(R.id.mailbox_trash_button);
		// The trash lists the later sender first.
		until("trash", () -> rows().equals(Arrays.asList("Noah", "Jordan")));
		list().performItemClick(list().getChildAt(0), 0, 0);
		app.waitFor(MessageThreadActivity.class);
		until("Noah's thread", () -> app.texts().contains("Noah"));
		// Moving a thread that is already in the trash to the trash shows the next thread in its
		// place.
		app.menu("Move to Trash");
		until("Jordan's thread", () -> app.texts().contains("Jordan") && !app.texts().contains("Noah"));
	}

	@Test
	public void offlineMailboxLoadsOnceBackOnline() throws Exception {
		app = App.start();
		send("complete@example.com", "1003", "icebreaker", "icebreaker/coffee", null);
		HomeTest.logIn(app, "emma@example.com");
		ConnectivityManager connectivity = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored later.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.click(R.id.home_icebreaker_paper);
		app.waitFor(MailboxActivity.class);
		// Waits until no query is running, so the note shows its final text.
		until("offline", () -> app.view(R.id.no_messages_layout).isShown() && !MailboxDataHandler.instance().isQueryInProgress());
		assertEquals("No network connection. Please connect your phone and try again.", text(app.view(R.id.no_messages_text)));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The retry button reloads once the network is back.
		app.click(R.id.no_messages_button);
		until("icebreakers", () -> rows().contains("Jordan"));
		// A refresh of the loaded page while offline keeps it.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// A refresh while offline keeps the page already loaded, here its one conversation.
		MailboxDataHandler.instance().refreshFolder(null, app.current());
		assertEquals(1, MailboxDataHandler.instance().getFolder().size());
	}

	@Test
	public void conversationsWithOneMemberShowTheInboxOnes() throws Exception {
		app = App.start();
		send("emma@example.com", "1001", "text", "Dinner on Friday?", "Hello from Emma");
		send("complete@example.com", "1003", "icebreaker", "icebreaker/coffee", null);
		HomeTest.logIn(app, "complete@example.com");
		// The intent of the profile's past-conversations button (ProfileActivity).
		app.current().startActivity(new Intent(app.current(), MailboxActivity.class)
				.putExtra(Settings.USER_ID, "1003").putExtra(Settings.USER_NAME, "Emma"));
		app.waitFor(MailboxActivity.class);
		until("loaded", () -> !app.view(R.id.mailbox_progressbar).isShown());
		assertEquals("Conversations", text(app.view(R.id.mailbox_title)));
		assertEquals(1, list().getCount());
		assertEquals("Hello from Emma", subject(0));

		// A member the server no longer knows.
		android.app.Activity first = app.current();
		first.startActivity(new Intent(first, MailboxActivity.class)
				.putExtra(Settings.USER_ID, "9999").putExtra(Settings.USER_NAME, "Ava"));
		// Waits for the new screen to be current before reading its note, since the first screen
		// already shows a list.
		until("none", () -> app.current() != first && app.view(R.id.no_messages_layout).isShown());
		assertEquals("No messages with Ava.", text(app.view(R.id.no_messages_text)));
		// No query is left running after the empty result.
		assertFalse(MailboxDataHandler.instance().isQueryInProgress());
	}
}
