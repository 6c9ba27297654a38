/*
 * Robolectric tests drive the library through Screen, a minimal ObtebexActivity subclass that
 * launch starts with a MAIN intent. Applications keeps the application in static state that
 * outlives a single test, so freshProcess clears it before each test, along with Screen's static
 * fields. The tests check that the application is made once across launches, and that a menu task
 * set on Screen is run. They also cover a key sequence that opens SendLogActivity, broadcast
 * receivers the activity manages across stop and restart, AlertDialogs buttons and URL encoding.
 */
package org.obtebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import m.java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obtebex.android.activity.ObtebexActivity;
import org.obtebex.android.activity.SendLogActivity;
import org.obtebex.mobile.util.Applications;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The framework library through a small activity of its own, as an app using it would write one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObtebexLibraryTest {

	/**
	 * Robolectric constructs this activity itself, so tests reach it only through these static
	 * fields, which freshProcess resets.
	 */
	public static class Screen extends ObtebexActivity {
		static int firstRuns;
		static Runnable menuTask;

		@Override
		protected void onFirstRun() {
			firstRuns++;
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Returning true is what lets Android show the options menu at all.
			addMenuItem(menu, "Refresh", menuTask);
			return true;
		}
	}

	/** Records the "n" extra of each broadcast it gets. */
	static class Receiver extends BroadcastReceiver {
		final List<Integer> got = new ArrayList<Integer>();

		@Override
		public void onReceive(Context context, Intent intent) {
			// getIntExtra gives 0 when "n" is absent. The sticky "state" intent carries no extra,
			// so a receiver that gets it records 0.
			got.add(intent.getIntExtra("n", 0));
		}
	}

	/**
	 * JUnit builds a new test instance for each test, so every test starts with its own unopened
	 * latch; task opens it.
	 */
	private final CountDownLatch ran = new CountDownLatch(1);
	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			ran.countDown();
		}
	};

	@Before
	public void freshProcess() {
		Applications.setApplication(null);
		Screen.firstRuns = 0;
		Screen.menuTask = task;
	}

	private ActivityController<Screen> launch() {
		// setup() takes the activity through create, start, post-create, resume and visible, like
		// a real launch.
		return Robolectric.buildActivity(Screen.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	@Test
	public void mainLaunchCreatesTheApplicationOnceAndMenuTasksRunOnItsPool() throws Exception {
		Screen screen = launch().get();
		org.obtebex.mobile.Application application = Applications.getApplication();
		// A second activity in the same process must reuse the first application, and onFirstRun
		// must not run again.
		launch();
		assertSame(application, Applications.getApplication());
		assertEquals(1, Screen.firstRuns);

		// Performs the options item with id Menu.NONE (0). assertTrue holds only if an item was
		// found and run; the latch then shows menuTask ran.
		assertTrue(screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Menu.NONE, 0));
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void keySequenceOpensSendLogActivity() {
		Screen screen = launch().get();
		for (int key : new int[] { KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_X,
				KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_PERIOD,
				KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_O }) {
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		// After nine of the ten keys, nothing must have started; only the final G completes the
		// sequence.
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(SendLogActivity.class.getName(), started.getComponent().getClassName());

		SendLogActivity log = Robolectric.buildActivity(SendLogActivity.class, started).setup().get();
		// Relies on SendLogActivity's layout: a ViewGroup as first content child, holding a
		// TextView whose text starts with "Log".
		ViewGroup scroll = (ViewGroup) ((ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("Log"));
	}

	@Test
	public void managedReceiversComeBackAfterStopAndARemovedOneStaysRemoved() {
		ActivityController<Screen> controller = launch();
		Screen screen = controller.get();
		// The sticky broadcast is sent before registering, so the "state" filters match it and
		// addBroadcastReceiver answers true, while "plain" matches nothing and answers false.
		screen.sendStickyBroadcast(new Intent("state"));
		Receiver kept = new Receiver();
		Receiver removed = new Receiver();
		assertTrue(screen.addBroadcastReceiver(kept, new IntentFilter("state")));
		assertTrue(screen.addBroadcastReceiver(removed, new IntentFilter("state")));
		assertTrue(screen.removeBroadcastReceiver(removed));
		// One with no sticky broadcast is managed too: stopped, it hears nothing.
		Receiver plain = new Receiver();
		assertFalse(screen.addBroadcastReceiver(plain, new IntentFilter("plain")));

		controller.pause().stop();
		screen.sendBroadcast(new Intent("plain").putExtra("n", 1));
		// Broadcasts are queued on the main looper; idle() delivers them before the assertions
		// read the receivers.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(plain.got.contains(1));
		// After the restart, kept and plain hear n=2 again, and removed must stay unregistered.
		controller.restart().start().resume();
		screen.sendBroadcast(new Intent("state").putExtra("n", 2));
		screen.sendBroadcast(new Intent("plain").putExtra("n", 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kept.got.contains(2));
		assertFalse(removed.got.contains(2));
		assertTrue(plain.got.contains(2));
	}

	@Test
	public void dialogsShowOnTheCurrentActivityAndRunTheChosenTask() throws Exception {
		Screen screen = launch().get();
		final CountDownLatch yes = new CountDownLatch(1);
		// The third argument runs on yes and the fourth on no; pressing the negative button must
		// open ran and leave yes closed.
		AlertDialogs.ask(screen, "Delete?", new Runnable() {
			@Override
			public void run() {
				yes.countDown();
			}
		}, task);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertFalse(yes.await(200, TimeUnit.MILLISECONDS));

		// askOk takes no context, yet the dialog's base context is screen, so it shows on the
		// current activity.
		AlertDialogs.askOk("Saved", new Runnable() {
			@Override
			public void run() {
				yes.countDown();
			}
		});
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(screen, ((ContextWrapper) dialog.getContext()).getBaseContext());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(yes.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void urlEncoderEncodesSpacesAndNonAsciiCharacters() throws Exception {
		assertEquals("a+b%26", URLEncoder.encode("a b&"));
		// é is U+00E9, whose UTF-8 bytes C3 A9 become %C3%A9; a space becomes + and & becomes %26.
		assertEquals("a+b%C3%A9%26", URLEncoder.encode("a b\u00e9&", "UTF-8"));
	}
}
