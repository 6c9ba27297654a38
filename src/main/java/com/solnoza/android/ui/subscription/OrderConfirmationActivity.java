/*
 * Shows the result of a completed purchase: confirmation number, plan, total charges, renewal
 * price and term, and renewal date, with a greeting that uses the session user's first name. The
 * CompleteOrder comes from the SUBSCRIPTION_ORDER extra; when it is missing, the views are left
 * unfilled. The continue button broadcasts SUBSCRIPTION_COMPLETE, which closes
 * ConfirmOrderActivity behind this screen, and then finishes this one.
 */
package com.solnoza.android.ui.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.subscription.CompleteOrder;
import com.solnoza.android.model.subscription.ConfirmedProduct;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.utilities.DateUtility;
import com.solnoza.android.widgets.SolnozaContentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.obtebex.android.util.text.Text;

public class OrderConfirmationActivity extends SolnozaContentActivity {
	
	private CompleteOrder completeOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_complete_confirmation_activity);
		this.setCompleteOrder((CompleteOrder) this.getIntent().getSerializableExtra(Settings.SUBSCRIPTION_ORDER));
		
		// Without an order the layout stays as inflated, but the continue button gets no listener.
		if(this.getCompleteOrder() != null){
			intializeViews();
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		FlurryTracker.track("sub", "ordercomplete");
	}
	
	private void intializeViews(){
		
		TextView confirmationNumberTextView = (TextView)findViewById(R.id.confirmationNumberOrderCompleteTextView);
		TextView purchaseTextView = (TextView)findViewById(R.id.planPurchasedOrderCompleteTextView);
		TextView totalTextView = (TextView)findViewById(R.id.totalChargesOrderCompleteTextView);
		TextView renewal1TextView = (TextView)findViewById(R.id.subscriptionAutoRenewLine1OrderCompleteTextView);
		TextView renewal2TextView = (TextView)findViewById(R.id.subscriptionAutoRenewLine2OrderCompleteTextView);
		TextView congratsTextView = (TextView)findViewById(R.id.congratsOrderCompleteTextView);
		
		User loadSessionUser = UserStore.instance().loadSessionUser(OrderConfirmationActivity.this);
		// Falls back to a bare "!" when no session user loads, giving "Congratulations!" instead
		// of "Congratulations, <first name>!".
		String congratsString = "!";
		if(loadSessionUser != null){
			congratsString = ", " + loadSessionUser.getFirstName()  + "!";
		}
		
		congratsTextView.setText("Congratulations" + congratsString);
		
		CompleteOrder localCompleteOrder = this.getCompleteOrder();
		// Expects at least one product; only the first is shown.
		ConfirmedProduct completeProduct = (ConfirmedProduct) localCompleteOrder.getProducts().get(0);
		
		String durationUnit = Text.toLowerCase(completeProduct.getDurationUnit());
		durationUnit = Text.firstLetterToUpperCase(durationUnit);
		
		confirmationNumberTextView.setText(localCompleteOrder.getConfirmationNumber());
		purchaseTextView.setText(completeProduct.getDuration() + " " + durationUnit + " Membership");
		totalTextView.setText(localCompleteOrder.getFormattedTotalCharges());
		
		durationUnit = Text.firstLetterToUpperCase(Text.toLowerCase(completeProduct.getRenewalDurationUnit()));
		
		int renewalDuration = completeProduct.getRenewalDuration();
		// A plural "s" is added only above 1. For example, with base price "$20", renewal duration
		// 3 and the converted unit "Month", the line reads "$20 for 3 Months"; with a duration of
		// 1 it reads "$20 for 1 Month".
		if(renewalDuration > 1){
			durationUnit += "s";
		}
		
		renewal1TextView.setText(completeProduct.getRenewalFormattedBasePrice() + " for " + renewalDuration + " " + durationUnit);
		
		Date date = DateUtility.getHumanDate(localCompleteOrder.getEpiration());
		
		// When getHumanDate gives null, the second renewal line is cleared instead of formatted.
		if (date != null) {
			// The pattern prints the full month name, a two-digit day and a four-digit year, using
			// the default locale of SimpleDateFormat's one-argument constructor.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MMMMMMMM dd, yyyy");
			
			renewal2TextView.setText("on " + dateFormat.format(date));
		}
		else{
			renewal2TextView.setText("");
		}
		
		Button continueButton = (Button)findViewById(R.id.continueOrderCompleteButton);
		continueButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				// The broadcast goes out before this screen finishes, so the receiver in
				// ConfirmOrderActivity closes that screen as well.
				OrderConfirmationActivity.this.sendBroadcast(new Intent(Settings.SUBSCRIPTION_COMPLETE));
				OrderConfirmationActivity.this.finish();
				
			}
		});
		
	}
	
	private void setCompleteOrder(CompleteOrder completeOrder){
		this.completeOrder = completeOrder;
	}
	
	private CompleteOrder getCompleteOrder(){
		return completeOrder;
	}

}
