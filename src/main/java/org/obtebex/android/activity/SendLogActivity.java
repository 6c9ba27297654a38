/*
 * onCreate puts up the heading at once, then reads the log on a pool thread and passes the text
 * back to the UI thread to append, so the screen stays responsive while logcat runs.
 */
package org.obtebex.android.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

import org.obtebex.android.R2;
import org.obtebex.android.util.io.IOUtility;

/**
 * Shows the app's log, as logcat holds it, under the heading R2.string.logging. Opened by typing
 * L, O, G, '.', L, O, G in an ObtebexActivity.
 */
public class SendLogActivity extends ObtebexActivity {

	private TextView logView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logView = new TextView(this);
		logView.setText(R2.string.logging);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(logView);
		setContentView(scrollView);

		getThreadPool().invokeLater(new Runnable() {
			@Override
			public void run() {
				final String log = readLog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logView.append("\n" + log);
					}
				});
			}
		});
	}

	private String readLog() {
		Process process = null;
		try {
			// The -d flag makes logcat print what it holds and exit, so reading the stream ends
			// instead of following the log.
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
			return IOUtility.getInputStreamAsString(process.getInputStream());
		} catch (IOException e) {
			// If logcat cannot be started, the exception text is shown in place of the log.
			return e.toString();
		} finally {
			if (process != null) {
				try {
					process.getOutputStream().close();
					process.getErrorStream().close();
					process.getInputStream().close();
				} catch (IOException ignored) {
				}
				process.destroy();
			}
		}
	}
}
