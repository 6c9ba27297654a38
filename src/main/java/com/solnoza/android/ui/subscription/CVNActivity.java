/*
 * Shows help on finding a card security code. The layout's default content is kept unless the
 * SUBSCRIPTION_CVN_FLAG extra is false, in which case the header, body text and image are replaced
 * with the American Express version. A tracking event records which card kind was shown.
 */
package com.solnoza.android.ui.subscription;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.service.FlurryTracker;

public class CVNActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.cvn_activity);

		// A missing extra defaults to true, so the default content is shown and the
		// Visa/MasterCard event is tracked.
		boolean isPopularCard = this.getIntent().getBooleanExtra(
				Settings.SUBSCRIPTION_CVN_FLAG, true);
		if (!isPopularCard) {
			this.intializeViews();
			FlurryTracker.track("sub", "seccodeamex");
		}else{
			FlurryTracker.track("sub", "seccodevisamc");
		}

	}

	private void intializeViews() {

		TextView cardHeader = (TextView) findViewById(R.id.card_header);
		TextView cardBody = (TextView) findViewById(R.id.card_body);
		ImageView cardImage = (ImageView) findViewById(R.id.cvn_image);

		cardHeader.setText("American Express Verification Code");
		cardBody.setText(this.getResources().getString(R.string.amex_cvn));
		cardImage.setImageResource(R.drawable.amex_cvncode);

	}

}
