package com.dalnevio.spyrec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;

/**
 * Starts the app as Android would: the real RecorderService created and bound, RecorderActivity
 * from the manifest's launcher intent. The microphone plays a 440 Hz tone at {@link #amplitude},
 * paced to real time divided by {@link #speed}.
 */
final class Harness {

	static volatile int amplitude;
	static volatile int speed = 1;
	static ActivityController<? extends Activity> recorder;
	static ServiceController<RecorderService> service;

	private Harness() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static RecorderService bindService() {
		service = Robolectric.buildService(RecorderService.class).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), RecorderService.class), service.get().onBind(null));
		return service.get();
	}

	static RecorderActivity openRecorder() throws ClassNotFoundException {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		recorder = Robolectric.buildActivity(launcher, launch).setup();
		idle(0);
		return (RecorderActivity) recorder.get();
	}

	/**
	 * Runs the main looper's tasks due within the given time on its clock.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void microphone() {
		amplitude = 0;
		speed = 1;
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			long frames;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int rate = ((AudioRecord) record).getSampleRate();
				for (int i = 0; i + 1 < size; i += 2, frames++) {
					short sample = (short) (amplitude * Math.sin(2 * Math.PI * 440 * frames / rate));
					data[offset + i] = (byte) sample;
					data[offset + i + 1] = (byte) (sample >> 8);
				}
				try {
					Thread.sleep(size / 2 * 1000L / rate / speed);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}
}
