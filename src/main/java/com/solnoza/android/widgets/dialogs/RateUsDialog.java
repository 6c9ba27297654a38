package com.solnoza.android.widgets.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;

/**
 * Prompts the user to rate the application in Google Play.
 */
public class RateUsDialog extends FlingableDialog {

	public RateUsDialog(Context context, String dialogType) {
		super(context, dialogType);
	}

	@Override
	protected void inflateView(final Context context, String dialogType) {
		// inflates the xml file with the information of the layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The returned view is added to the dialog by addView at the end.
		final View view = inflater.inflate(R.layout.custom_rate_alert_layout, (ViewGroup) findViewById(R.id.alert_layout_root));

		TextView rateText = (TextView) view.findViewById(R.id.customRateText1);
		// The font file must exist under assets, or createFromAsset throws.
		rateText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/desyrel.ttf"));

		// add in the different options

		Button yesButton = (Button) view.findViewById(R.id.rate_yes_Button);
		Button laterButton = (Button) view.findViewById(R.id.rate_later_Button);

		// add in the clickable listener for the yes button
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// track analytics event
				FlurryTracker.track("notification", "googlerateyes");

				// saves the pref value to rated the app
				SessionPreferenceService.setRatedApp(true, context);
				// navigate to the google market store to rate the app

				String myAppID = "com.solnoza.android";

				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + myAppID));
				try {
					context.startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// no app on the device can open the store link
				}

				dismiss();
			}
		});

		// add in the clickable listener for the later button
		laterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the time of the press is saved. The rated flag stays unset.
				dismiss();
				// saves the pref date of when later was pressed
				SessionPreferenceService.setTimeLaterPressed(context);
			}
		});
		addView(view);
	}
}
