package com.dalnevio.spyrec;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start: the recorder screen as the launcher opens it, then the player screen from its
 * archive button, each drawn to a PNG under target/. Run by the README's start command, in a JVM of
 * its own (its graphics mode is another sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Harness.bindService();
		RecorderActivity recorder = Harness.openRecorder();
		assertNotNull(recorder.service);
		draw(recorder, "target/recorder.png");
		recorder.findViewById(R.id.recorder_archive).performClick();
		Activity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(recorder).getNextStartedActivity()).setup().get();
		draw(player, "target/player.png");
	}

	private static void draw(Activity activity, String path) throws Exception {
		Harness.idle(0);
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawn " + activity.getLocalClassName() + " to " + path);
	}
}
