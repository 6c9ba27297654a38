package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.standin.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app the way Android does under Robolectric: starts the stand-in server, points the
 * session URL at it, fires the launcher intent from the manifest and starts each activity the app
 * asks for, letting the main looper and the app's worker threads run in between.
 */
public class App {

	public final AppServer server;
	public final Application context;
	/** Every activity intent the app started, in order; implicit ones are only recorded. */
	public final List<Intent> started = new ArrayList<Intent>();
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	/** For each opened screen, the screen it was opened from (null for the launcher's). */
	private final List<Activity> openers = new ArrayList<Activity>();
	/** Screens that are recorded in started but not opened. */
	private final List<Class<?>> held = new ArrayList<Class<?>>();
	/** The running service of each class the app started. */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private int serviceStarts;
	/** The device's media store. */
	public final Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	/** The manifest's launcher intent, once launched. */
	public Intent launcher;
	private Activity current;

	private App() {
		context = RuntimeEnvironment.getApplication();
		// Android grants the manifest's permissions at install to an app of this target SDK.
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = AppServer.start(0);
		SessionPreferenceService.setSessionURL(server.getUrl(), context);
	}

	/** Starts the server only; launch() then starts the app. */
	public static App prepare() {
		return new App();
	}

	/** Starts the server and the app from its launcher. */
	public static App start() {
		return prepare().launch();
	}

	public App launch() {
		launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		open(launcher);
		settle();
		return this;
	}

	/** Records the given screens when the app starts them, without opening them. */
	public App hold(Class<?>... screens) {
		held.addAll(java.util.Arrays.asList(screens));
		return this;
	}

	/** The last intent the app started a screen with. */
	public Intent last() {
		return started.get(started.size() - 1);
	}

	/**
	 * Adds members Match1..MatchN on the server: women of 31 in New York, onboarded, who match the
	 * seeded complete@example.com member's primary search.
	 */
	public void addMatches(int count) throws JSONException {
		for (int i = 1; i <= count; i++) {
			server.members().create("match" + i + "@example.com", "password1", new JSONObject()
					.put("firstName", "Match" + i).put("gender", "FEMALE").put("desiredGender", "MALE")
					.put("birthDate", (LocalDate.now().getYear() - 31) + "-01-01").put("country", "US")
					.put("city", "New York").put("postalCode", "10001").put("bodyType", "SLIM")
					.put("smokingAmount", "NEVER").put("onboardingStatus", "COMPLETE"));
		}
	}

	/** The class name of the last screen the app started. */
	public String lastStarted() {
		return started.get(started.size() - 1).getComponent().getClassName();
	}

	public Activity current() {
		return current;
	}

	/** Lets the app run for a while: the looper, timers, animations and worker threads. */
	public void settle() {
		for (int i = 0; i < 10; i++) {
			step();
		}
	}

	/** Follows the app until no new screen has opened for three seconds of its time. */
	public void untilIdle() {
		for (int quiet = 0; quiet < 30; quiet++) {
			int screens = controllers.size();
			step();
			if (controllers.size() != screens) {
				quiet = 0;
			}
		}
	}

	/** Runs the app until the current screen is of the given class. */
	public <T extends Activity> T waitFor(Class<T> type) {
		long end = System.currentTimeMillis() + 20000;
		while (!type.isInstance(current)) {
			if (System.currentTimeMillis() > end) {
				fail("App did not reach " + type.getSimpleName() + "; it is at " + current);
			}
			step();
		}
		settle();
		return type.cast(current);
	}

	/** Runs the app until the view with the id is shown on the current screen. */
	public View waitForView(int id) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			View view = current == null ? null : current.findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
			if (System.currentTimeMillis() > end) {
				fail("View " + id + " not shown on " + current);
			}
			step();
		}
	}

	public View view(int id) {
		return current.findViewById(id);
	}

	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	public void click(int id) {
		view(id).performClick();
		settle();
	}

	/** Opens the current screen's options menu and picks the item with this title. */
	public void menu(String title) {
		RoboMenu menu = new RoboMenu(current);
		current.onCreateOptionsMenu(menu);
		current.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				settle();
				return;
			}
		}
		fail("No menu item " + title + " on " + current);
	}

	/**
	 * Answers the last activity the app started for a result (e.g. an implicit ACTION_PICK or
	 * ACTION_IMAGE_CAPTURE, which is only recorded) as Android does: to the screen that asked.
	 */
	public void answer(int resultCode, Intent data) {
		shadowOf(current).receiveResult(started.get(started.size() - 1), resultCode, data);
		settle();
	}

	/** Puts a picture into the device's gallery and returns its content Uri, as a picker hands it back. */
	public Uri galleryImage(Bitmap picture) throws IOException {
		Uri uri = media.add(new File(context.getCacheDir(), "gallery-" + media.paths.size() + ".jpg").getPath());
		savePicture(uri, picture);
		return uri;
	}

	/** Writes a picture as JPEG to the file behind a media Uri, e.g. the EXTRA_OUTPUT of an image capture. */
	public void savePicture(Uri uri, Bitmap picture) throws IOException {
		File file = new File(media.paths.get((int) ContentUris.parseId(uri)));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * The device's media store as the app and the gallery and camera apps see it: files by content
	 * Uri, their DATA path, and MediaStore.scanFile, through which Android hands a camera a file
	 * Uri's content Uri.
	 */
	public static class Media extends ContentProvider {

		final List<String> paths = new ArrayList<String>();

		synchronized Uri add(String path) {
			paths.add(path);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1);
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { paths.get((int) ContentUris.parseId(uri)) });
			return cursor;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(path));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The window of this view class (a popup or dialog view) shown on the current screen, or null. */
	public <T extends View> T popup(Class<T> type) {
		ShadowWindowManagerImpl windows = Shadow.extract((WindowManagerImpl) current.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (type.isInstance(view) && view.getContext() == current) {
				return type.cast(view);
			}
		}
		return null;
	}

	/** The texts shown on the current screen, top to bottom. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(current.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * What another member does on their own phone: logs in to the server and sends the request as
	 * them ({me} in the path becomes their id); the reply must be 200.
	 */
	public JSONObject as(String email, String method, String path, Object body) throws Exception {
		JSONObject session = http(null, "POST", "/public-v1/login", new JSONObject().put("login", email).put("password", "password1"));
		String pair = session.getString("userId") + ":" + session.getString("token");
		return http("Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)), method,
				path.replace("{me}", session.getString("userId")), body);
	}

	private JSONObject http(String authorization, String method, String path, Object body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		connection.setRequestMethod(method);
		if (authorization != null) {
			connection.setRequestProperty("Authorization", authorization);
		}
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(path, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return reply.isEmpty() ? null : new JSONObject(reply);
		}
	}

	/** Closes every screen and starts the app again from its launcher, with the same server. */
	public App relaunch() {
		closeScreens();
		started.clear();
		return launch();
	}

	public void stop() {
		closeScreens();
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		server.stop();
	}

	private void closeScreens() {
		for (ActivityController<? extends Activity> controller : controllers) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished or destroyed by the app
			}
		}
		controllers.clear();
		openers.clear();
		current = null;
	}

	private void step() {
		runLooper(100);
		draw();
		// Robolectric hands out the most recent start first: take each batch in the order started.
		for (List<Intent> batch; !(batch = startedActivities()).isEmpty();) {
			for (Intent next : batch) {
				started.add(next);
				if (next.getComponent() != null && !held.contains(componentClass(next))) {
					open(next);
				}
			}
		}
		Intent service;
		while ((service = shadowOf(context).getNextStartedService()) != null) {
			if (service.getComponent() != null) {
				startService(service);
			}
		}
		// A finished screen hands its result to the screen that started it for one, and uncovers
		// the screen below it.
		for (int i = 0; i < controllers.size(); i++) {
			Activity screen = controllers.get(i).get();
			Activity opener = openers.get(i);
			if (screen.isFinishing() && opener != null) {
				openers.set(i, null);
				Intent intent = screen.getIntent();
				Map<?, ?> requests = ReflectionHelpers.getField(Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()), "intentRequestCodeMap");
				if (requests.containsKey(new Intent.FilterComparison(intent))) {
					shadowOf(opener).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
				}
			}
		}
		for (int i = controllers.size() - 1; i >= 0 && current != null && current.isFinishing(); i--) {
			Activity below = controllers.get(i).get();
			if (!below.isFinishing()) {
				current = below;
				controllers.get(i).restart().resume().windowFocusChanged(true);
			}
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs the main looper for the given app time. Work that posts itself again at once (a
	 * gallery's fling) would run forever at one instant, so after 20 tasks at the same time the
	 * clock moves on a frame, as real time passes on a device.
	 */
	private void runLooper(long millis) {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		long now = -1;
		int atOnce = 0;
		while (SystemClock.uptimeMillis() <= end) {
			long next = looper.getNextScheduledTaskTime().toMillis();
			if (next == 0 || next > end) {
				looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
				return;
			}
			if (SystemClock.uptimeMillis() != now) {
				now = SystemClock.uptimeMillis();
				atOnce = 0;
			} else if (++atOnce > 20) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			}
			looper.runOneTask();
		}
	}

	/**
	 * Draws the current screen as the display does each frame, at the frame time, which also runs
	 * its view animations.
	 */
	public Bitmap draw() {
		View screen = current.getWindow().getDecorView();
		Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
		if (attachInfo != null) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static Class<?> componentClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<Intent> startedActivities() {
		List<Intent> intents = new ArrayList<Intent>();
		Intent next;
		while ((next = shadowOf(context).getNextStartedActivity()) != null) {
			intents.add(0, next);
		}
		return intents;
	}

	/** Starts the service, or hands the intent to it while it has not stopped itself. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		Class<? extends Service> type = (Class<? extends Service>) componentClass(intent);
		ServiceController<? extends Service> service = services.get(type);
		if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
			service = Robolectric.buildService(type, intent).create();
			services.put(type, service);
		}
		service.withIntent(intent).startCommand(0, ++serviceStarts);
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		Class<? extends Activity> type = (Class<? extends Activity>) componentClass(intent);
		// The screen it covers loses window focus and is paused and stopped, and is resumed and
		// focused when uncovered (step), as on Android.
		if (current != null && !current.isFinishing()) {
			for (ActivityController<? extends Activity> covered : controllers) {
				if (covered.get() == current) {
					covered.windowFocusChanged(false).pause().stop();
				}
			}
		}
		openers.add(current);
		// Android gives the window of the screen it shows focus.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		controllers.add(controller);
		current = controller.get();
	}
}
