/*
 * Shows the order summary for the user to check, then sends the order confirmation. onCreate reads
 * the Order from the intent; without one it finishes at once, otherwise it fills the views and
 * registers the receivers from the receivers list, which onDestroy unregisters under the same
 * non-null order check. Tapping either confirm button shows a progress dialog, calls
 * SubscribeService on a background thread with the order's confirmation URL, and on a complete
 * order starts OrderConfirmationActivity with it. The edit buttons close this screen and broadcast
 * which form section to focus, and a SUBSCRIPTION_COMPLETE broadcast also closes it.
 */
package com.solnoza.android.ui.subscription;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.subscription.CompleteOrder;
import com.solnoza.android.model.subscription.ConfirmedOrder;
import com.solnoza.android.model.subscription.ConfirmedProduct;
import com.solnoza.android.model.subscription.Order;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.subscribe.ConfirmOrderResponse;
import com.solnoza.android.service.subscribe.SubscribeService;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaContentActivity;

import java.util.Vector;

import org.obtebex.android.util.text.Text;

public class ConfirmOrderActivity extends SolnozaContentActivity {

	private Order order;

	/**
	 * Receiver and filter pairs that are registered together in onCreate and unregistered together
	 * in onDestroy.
	 */
	private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receivers are only registered when an order was passed in
		if (getOrder() != null) {
			// Android's unregisterReceiver throws for a receiver that was never registered, so
			// this loop must follow the same condition as registration.
			for (RecieverFilterPair pair : getReceivers()) {
				this.unregisterReceiver(pair.getBroadcastReceiver());
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_activity);

		// The pair is added even when no order arrives; only its registration depends on the
		// order.
		receivers.add(new RecieverFilterPair(new CompleteOrderListener(),
				new IntentFilter(Settings.SUBSCRIPTION_COMPLETE)));

		Order orderPassed = (Order) this.getIntent().getSerializableExtra(
				Settings.SUBSCRIPTION_ORDER);
		if (orderPassed != null) {
			this.setOrder(orderPassed);
			intializeViews();
			for (RecieverFilterPair pair : getReceivers()) {
				this.registerReceiver(pair.getBroadcastReceiver(),
						pair.getIntentFilter());
			}
		} else {
			// finish only schedules the close; onCreate still returns, and onDestroy later skips
			// unregistering because order stays null.
			this.finish();
		}

	}

	@Override
	protected void onStart(){
		super.onStart();
		FlurryTracker.track("sub", "confirmorder");
	}

	private void intializeViews() {

		TextView subcriptionTextview = (TextView) findViewById(R.id.subscriptionPlanConfirmationTextView);

		TextView paymentTypeTextview = (TextView) findViewById(R.id.paymentConfirmationTextView);
		TextView stateTextview = (TextView) findViewById(R.id.stateSalesTaxConfirmationTextView);
		TextView totalTextview = (TextView) findViewById(R.id.totalChargesConfirmationTextView);

		ImageView paymentTypeImage = (ImageView) findViewById(R.id.paymentMethodPictureConfirmationImageview);
		TextView paymentTextview = (TextView) findViewById(R.id.paymentMethodConfirmationTextView);
		TextView creditcardTextview = (TextView) findViewById(R.id.creditCardNumberConfirmationTextView);
		TextView expirationTextview = (TextView) findViewById(R.id.expirationDateConfirmationTextView);

		TextView nameTextview = (TextView) findViewById(R.id.nameConfirmationTextView);
		TextView emailTextview = (TextView) findViewById(R.id.emailConfirmationTextView);
		TextView phoneTextview = (TextView) findViewById(R.id.phoneConfirmationTextView);
		TextView address1Textview = (TextView) findViewById(R.id.addressLine1ConfirmationTextView);
		TextView address2Textview = (TextView) findViewById(R.id.addressLine2ConfirmationTextView);
		TextView address3Textview = (TextView) findViewById(R.id.addressLine3ConfirmationTextView);

		Order localOrder = this.getOrder();
		// Expects the confirmed order to hold at least one product; only the first is shown.
		ConfirmedOrder confirmedOrder = this.getOrder().getConfirmedOrder();

		ConfirmedProduct confirmedProduct = (ConfirmedProduct) confirmedOrder.getProducts()
				.get(0);

		String durationUnit = Text.toLowerCase(confirmedProduct
				.getDurationUnit());

		// Reads as the duration, the converted unit, " Membership ", the price per duration and
		// "/month", e.g. "6 <unit> Membership <price>/month".
		subcriptionTextview.setText(confirmedProduct.getDuration() + " "
				+ Text.firstLetterToUpperCase(durationUnit) + " Membership "
				+ confirmedProduct.getPricePerDuration() + "/month");

		paymentTypeTextview.setText(confirmedOrder.getInstallmentPlan());
		stateTextview.setText(confirmedOrder.getFormattedTax());
		totalTextview.setText(confirmedOrder.getFormattedTotalCharges());

		String creditCardType = localOrder.getCreditCardType();

		// Codes are matched case-insensitively and replaced with display names. An unmatched code
		// keeps its raw text, and imageID stays 0.
		int imageID = 0;
		if (creditCardType.equalsIgnoreCase("VISA")) {
			imageID = R.drawable.icon_visa;
			creditCardType = "Visa";
		} else if (creditCardType.equalsIgnoreCase("MASTER_CARD")) {
			imageID = R.drawable.icon_mastercard;
			creditCardType = "Master Card";
		} else if (creditCardType.equalsIgnoreCase("AMERICAN_EXPRESS")) {
			imageID = R.drawable.icon_amex;
			creditCardType = "American Express";
		} else if (creditCardType.equalsIgnoreCase("DISCOVER")) {
			imageID = R.drawable.icon_discover;
			creditCardType = "Discover";
		}

		paymentTypeImage.setImageResource(imageID);
		paymentTextview.setText(creditCardType);
		creditcardTextview.setText(confirmedOrder.getCreditCardNumber());

		// Month and year are joined with a slash exactly as stored in the order.
		expirationTextview.setText(localOrder.getCreditCardExpirationMonth()
				+ "/" + localOrder.getCreditCardExpirationYear());

		nameTextview.setText(localOrder.getFirstName() + " "
				+ localOrder.getLastName());
		emailTextview.setText(localOrder.getEmail());

		String phoneNumber = localOrder.getPhoneNumber();
		// When Text.isNull is true for the number, the phone view keeps whatever the layout gives
		// it.
		if (!Text.isNull(phoneNumber)) {
			phoneTextview.setText(phoneNumber);
		}
		address1Textview.setText(localOrder.getAddress1());
		// City, state and postal code come from the server's confirmed order, while the street and
		// country come from the locally entered order.
		address2Textview.setText(confirmedOrder.getCity() + ", "
				+ confirmedOrder.getState() + " "
				+ confirmedOrder.getPostalCode());
		address3Textview.setText(localOrder.getDisplayCountry());

		LinearLayout cardEditButton = (LinearLayout) findViewById(R.id.editCreditCardButton);
		LinearLayout informationEditButton = (LinearLayout) findViewById(R.id.editBillingInformationButton);
		// Both edit buttons close this screen and broadcast an intent naming the section of the
		// billing form to focus: payment for this one, address for the next.
		cardEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				sendBroadcast(new Intent(Settings.SUBSCRIPTION_FOCUS_PAYMENT));

			}
		});
		informationEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				sendBroadcast(new Intent(Settings.SUBSCRIPTION_FOCUS_ADDRESS));

			}
		});

		TextView renewalView = (TextView) findViewById(R.id.renewal_textview);
		renewalView.setText("At the end of this subscription term, your membership"
				+ " will renew for "
				+ confirmedProduct.getRenewalFormattedBasePrice()
				+ " every "
				+ Text.toLowerCase(confirmedProduct.getRenewalDurationUnit())
				+ ". You may disable this option after completing your purchase"
				+ " on your Account Settings page.");

		Button confirm1 = (Button) findViewById(R.id.confrimOrderButton1);
		Button confirm2 = (Button) findViewById(R.id.confrimOrderButton2);

		// A single listener is shared by both confirm buttons, so either one starts the same
		// confirmation flow.
		View.OnClickListener confirmListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// onClick already runs on the UI thread, so runOnUiThread runs this body at once.
				// The dialog is shown here, and the network call moves to a new thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						final ProgressDialog dialog = ProgressDialog.show(
								ConfirmOrderActivity.this, "",
								"Processing Order...");
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs off the UI thread, passing the confirmation URL from the
								// confirmed order and null as the last argument.
								ConfirmOrderResponse confirmOrderResponse = SubscribeService
										.instance()
										.confirmOrder(
												ConfirmOrderActivity.this,
												ConfirmOrderActivity.this
														.getOrder()
														.getConfirmedOrder()
														.getConfirmationUrl(),
												null);
								// If the response is null or holds no complete order, nothing is
								// started: only the dialog is dismissed, and the user stays on
								// this screen.
								CompleteOrder completeOrder = confirmOrderResponse != null
										? confirmOrderResponse.getCompleteOrder()
										: null;
								if (confirmOrderResponse != null
										&& completeOrder != null) {
									Intent intent = new Intent(
											ConfirmOrderActivity.this,
											OrderConfirmationActivity.class);
									intent.putExtra(
											Settings.SUBSCRIPTION_ORDER,
											completeOrder);
									startActivity(intent);
								}

								// Dismissal is posted back to the UI thread because the dialog
								// must be touched there; it runs after either outcome.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
									}
								});

							}
						});
						thread.start();

					}
				});
			}
		};

		confirm1.setOnClickListener(confirmListener);
		confirm2.setOnClickListener(confirmListener);

	}

	/**
	 * OrderConfirmationActivity's continue button sends this broadcast, so this screen closes once
	 * the purchase is done instead of staying underneath.
	 */
	private class CompleteOrderListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ConfirmOrderActivity.this.finish();
		}
	}

	private void setOrder(Order order) {
		this.order = order;
	}

	private Order getOrder() {
		return order;
	}

	private Vector<RecieverFilterPair> getReceivers() {
		return receivers;
	}

}
