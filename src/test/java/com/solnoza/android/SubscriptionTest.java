package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnoza.android.model.subscription.Order;
import com.solnoza.android.ui.BrowserActivity;
import com.solnoza.android.ui.DashboardActivity;
import com.solnoza.android.ui.subscription.BillingInformationActivity;
import com.solnoza.android.ui.subscription.CVNActivity;
import com.solnoza.android.ui.subscription.ConfirmOrderActivity;
import com.solnoza.android.ui.subscription.OrderConfirmationActivity;
import com.solnoza.android.ui.subscription.SelectPlanActivity;
import com.solnoza.android.utilities.BrowserUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionTest {

	/**
	 * The dialog message the form shows when the server rejects a payment.
	 */
	private static final String REJECTED = "Payment was rejected. Please check information or try a different card.";

	private App app;
	/**
	 * Kept so the completion test can check that the plans screen was finished too.
	 */
	private SelectPlanActivity plans;

	@After
	public void stop() {
		app.stop();
	}

	/** From the launcher as complete@ (no subscriber): Dashboard's banner, the plans page, the plan's link. */
	private BillingInformationActivity billing(String plan) {
		app = App.prepare().hold(BrowserActivity.class).launch();
		HomeTest.logIn(app, "complete@example.com");
		app.click(R.id.actionbar_home_button);
		app.waitFor(DashboardActivity.class);
		app.click(R.id.dashboard_subscribe_text_layout);
		plans = app.waitFor(SelectPlanActivity.class);
		WebView page = (WebView) app.view(R.id.plan_webview);
		// The plan page arrives through loadData, so this waits until data has been loaded.
		until(() -> shadowOf(page).getLastLoadData() != null);
		// The loaded data is percent-decoded so the text checks and the link pattern see plain
		// characters.
		String html = Uri.decode(shadowOf(page).getLastLoadData().data);
		assertTrue(html, html.startsWith("<html>") && html.contains("3 Months: $19.99/month"));
		Matcher link = Pattern.compile("href=\"(solnoza://[^\"]*plans/" + plan + ")\"").matcher(html);
		assertTrue(html, link.find());
		// A tap on the link: the WebView hands it to its client first.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
		BillingInformationActivity billing = app.waitFor(BillingInformationActivity.class);
		// The country field fills in last, so the form is ready once it reads United States.
		until(() -> text(R.id.billing_country).equals("United States"));
		assertEquals("Jordan", text(R.id.billing_firstName));
		assertEquals("10001", text(R.id.billing_zip));
		return billing;
	}

	private void fill(int card, String number, String cvn) {
		app.type(R.id.billing_lastName, "Rivera");
		app.type(R.id.billing_address, "1 Main St");
		app.click(card);
		app.type(R.id.billing_cardNumber, number);
		app.type(R.id.billing_securityCode, cvn);
		pick(R.id.billing_expirationMonth, "12");
		// The expiry is December of next year, so the form's own date check always passes.
		pick(R.id.billing_expirationYear, nextYear());
	}

	private static String nextYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
	}

	/** Touches a picker field and picks the item. */
	private void pick(int field, String item) {
		// A touch-down, not a click, opens the field's chooser dialog.
		app.view(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item is found by its label. A missing label fails with the label as the message.
		int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(item);
		assertTrue(item, index >= 0);
		shadowOf(dialog).clickOnItem(index);
		app.settle();
	}

	/** Continue, then the dialog the screen shows with the server's answer. */
	private String answer() {
		app.click(R.id.billing_continue_Button);
		// Both the rejection and server-side field errors come back in a dialog with this title.
		until(() -> "Validation Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	private void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// The failure message lists the current screen and its texts, to show where the flow
			// stopped.
			if (System.currentTimeMillis() > end) {
				fail("Timed out on " + app.current() + ": " + app.texts());
			}
			app.settle();
		}
	}

	@Test
	public void theBillingStandInRejectsThePayment() {
		BillingInformationActivity billing = billing("3-months");
		// A New York member sees the disclosure; its link and the seals open the in-app browser.
		TextView ny = (TextView) app.view(R.id.billing_ny_Textview);
		assertTrue(ny.isShown());
		((Spanned) ny.getText()).getSpans(0, ny.length(), ClickableSpan.class)[0].onClick(ny);
		app.settle();
		assertEquals(app.context.getString(R.string.billing_ny_html), app.started.get(app.started.size() - 1).getStringExtra(Settings.URL));
		app.click(R.id.billing_truste_logo);
		assertEquals(BrowserUtility.getTrusteURL(), app.started.get(app.started.size() - 1).getStringExtra(Settings.URL));
		assertEquals(BrowserActivity.class.getName(), app.lastStarted());

		fill(R.id.billing_visa_option, "4111111111111111", "123");
		assertEquals(REJECTED, answer());
		// A rejected payment leaves the member on the billing screen.
		assertEquals(billing, app.current());
		assertFalse(app.server.members().byId("1001").isSubscriber());
	}

	@Test
	public void anAcceptedPaymentConfirmsTheOrderAndMakesTheMemberASubscriber() throws Exception {
		BillingInformationActivity billing = billing("3-months");
		app.server.billing().accept();
		fill(R.id.billing_visa_option, "4111111111111111", "123");
		app.click(R.id.billing_continue_Button);
		ConfirmOrderActivity confirm = app.waitFor(ConfirmOrderActivity.class);
		assertEquals("3 Month Membership 19.99/month", text(R.id.subscriptionPlanConfirmationTextView));
		// 3 months at $19.99 give 59.97, with no sales tax.
		assertEquals(Arrays.asList("1 payment of $59.97", "$0.00", "$59.97"), Arrays.asList(text(R.id.paymentConfirmationTextView),
				text(R.id.stateSalesTaxConfirmationTextView), text(R.id.totalChargesConfirmationTextView)));
		// Only the card's last four digits are shown, and the expiry is month 12 of next year.
		assertEquals(Arrays.asList("Visa", "************1111", "12/" + nextYear()), Arrays.asList(text(R.id.paymentMethodConfirmationTextView),
				text(R.id.creditCardNumberConfirmationTextView), text(R.id.expirationDateConfirmationTextView)));
		assertEquals(Arrays.asList("Jordan Rivera", "complete@example.com", "1 Main St", "New York, NY 10001", "United States"),
				Arrays.asList(text(R.id.nameConfirmationTextView), text(R.id.emailConfirmationTextView),
						text(R.id.addressLine1ConfirmationTextView), text(R.id.addressLine2ConfirmationTextView),
						text(R.id.addressLine3ConfirmationTextView)));
		assertTrue(text(R.id.renewal_textview), text(R.id.renewal_textview).contains("will renew for $24.99 every month."));

		app.click(R.id.confrimOrderButton1);
		app.waitFor(OrderConfirmationActivity.class);
		assertEquals("Congratulations, Jordan!", text(R.id.congratsOrderCompleteTextView));
		assertEquals("3 Month Membership", text(R.id.planPurchasedOrderCompleteTextView));
		assertEquals("$59.97", text(R.id.totalChargesOrderCompleteTextView));
		assertEquals("$24.99 for 1 Month", text(R.id.subscriptionAutoRenewLine1OrderCompleteTextView));
		// The renewal date line has the form "on", month name, two-digit day, comma, four-digit
		// year.
		assertTrue(text(R.id.subscriptionAutoRenewLine2OrderCompleteTextView).matches("on [A-Z][a-z]+ \\d\\d, \\d{4}"));
		assertTrue(app.server.members().byId("1001").isSubscriber());
		// The member's private JSON no longer carries a paywall link after the purchase.
		assertFalse(app.server.users().privateJson(app.server.members().byId("1001")).has("paywallLink"));

		final List<String> heard = new ArrayList<String>();
		// The receiver is registered before Continue is tapped so it catches the broadcast that
		// the tap sends.
		app.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter(Settings.SUBSCRIPTION_COMPLETE));
		Activity done = app.current();
		app.click(R.id.continueOrderCompleteButton);
		// Exactly one broadcast was sent, and it was the subscription-complete action.
		assertEquals(Arrays.asList(Settings.SUBSCRIPTION_COMPLETE), heard);
		// Every screen from the plans page onward is finishing after Continue.
		for (Activity screen : new Activity[] { plans, billing, confirm, done }) {
			assertTrue(screen + " still open", screen.isFinishing());
		}
	}

	@Test
	public void theBillingFormChecksItsFieldsCardAndCodeBeforeSending() {
		BillingInformationActivity billing = billing("1-month");
		app.type(R.id.billing_firstName, "");
		// A blank first name and a four-digit zip trip the address message; the card number and
		// two-digit code trip the card message.
		app.type(R.id.billing_zip, "1000");
		app.type(R.id.billing_cardNumber, "4111111111111112");
		app.type(R.id.billing_securityCode, "12");
		app.click(R.id.billing_continue_Button);
		until(() -> app.view(R.id.creditError_layout).isShown());
		assertEquals("Please enter your first name, last name, address, and postal code", text(R.id.addressError_textview));
		assertEquals("Please enter card number, security code, expiration month, expiration year, and type",
				text(R.id.creditError_textview));
		assertTrue(app.view(R.id.addressError_layout).isShown());

		// American Express: its security code help, and a code of 4 digits.
		app.click(R.id.billing_amex_option);
		// The help screen matches the selected card type, here American Express.
		app.click(R.id.billing_cvn_imageview);
		app.waitFor(CVNActivity.class);
		assertEquals("American Express Verification Code", text(R.id.card_header));
		assertEquals(app.context.getString(R.string.amex_cvn), text(R.id.card_body));
		// Finishing the help screen returns to the billing form.
		app.current().finish();
		app.waitFor(BillingInformationActivity.class);

		// The country picker lists the stored countries and puts the chosen one's code on the order.
		pick(R.id.billing_country, "Canada");
		assertEquals("Canada", text(R.id.billing_country));
		// The order is a private field of the activity, read by reflection to check that the
		// country code is CA.
		assertEquals("CA", ((Order) ReflectionHelpers.getField(billing, "order")).getCountry());

		app.type(R.id.billing_firstName, "Jordan");
		app.type(R.id.billing_zip, "10001");
		// An American Express card with a three-digit code passes every check except the code
		// length.
		fill(R.id.billing_amex_option, "378282246310005", "123");
		app.click(R.id.billing_continue_Button);
		until(() -> app.view(R.id.creditError_layout).isShown());
		assertEquals("Please enter card security code", text(R.id.creditError_textview));
		// With the name and zip corrected, only the card error remains.
		assertFalse(app.view(R.id.addressError_layout).isShown());

		// What passes the form is checked again by the server: an expired card comes back as its error.
		app.type(R.id.billing_securityCode, "1234");
		// A past year typed into the field gets past the form but is refused by the server.
		app.type(R.id.billing_expirationYear, "2020");
		assertEquals("- The card has expired\n", answer());
		assertFalse(app.server.members().byId("1001").isSubscriber());
	}
}
