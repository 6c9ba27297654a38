package com.solnoza.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the stand-in server and the app
 * from its launcher, follows it to the first screen that waits for the user, saves that screen as
 * target/start-screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		App app = App.start();
		try {
			app.untilIdle();
			Bitmap bitmap = app.draw();
			File png = new File("target/start-screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Stand-in server: " + app.server.getUrl());
			System.out.println("Screen: " + app.current().getClass().getName() + " saved as " + png.getAbsolutePath());
			for (String text : app.texts()) {
				System.out.println("  " + text);
			}
		} finally {
			app.stop();
		}
	}
}
