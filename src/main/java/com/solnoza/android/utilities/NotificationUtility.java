package com.solnoza.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoza.android.R;

/**
 * Toasts and notices the screens show. Both may be called from worker threads: they post to the UI
 * thread themselves.
 */
public class NotificationUtility {

	/**
	 * Shows the message in the app's confirmation toast, with its check mark.
	 */
	public static void showCustomToast(final String message, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View layout = activity.getLayoutInflater().inflate(R.layout.custom_confirmation_toast_layout,
						(ViewGroup) activity.findViewById(R.id.toast_layout_root));
				((TextView) layout.findViewById(R.id.customToastText)).setText(message);
				Toast toast = new Toast(activity.getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
			}
		});
	}

	/**
	 * Tells the member that the server could not answer the request.
	 */
	public static void showServerDialog(final Context context) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "The server could not complete your request. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
