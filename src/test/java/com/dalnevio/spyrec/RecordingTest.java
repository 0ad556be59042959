package com.dalnevio.spyrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalnevio.spyrec.component.LevelMeter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	RecorderService service;
	RecorderActivity activity;

	@Before
	public void open() throws Exception {
		Harness.microphone();
		service = Harness.bindService();
		activity = Harness.openRecorder();
	}

	@After
	public void close() {
		service.stopRecording();
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Decodes an Ogg Vorbis file with Debian's oggdec; returns its length in seconds.
	 */
	static double oggSeconds(File ogg, int sampleRate) throws Exception {
		File raw = new File(ogg.getPath() + ".raw");
		Process oggdec = new ProcessBuilder("oggdec", "-Q", "-R", "-o", raw.getPath(), ogg.getPath()).inheritIO().start();
		assertEquals(0, oggdec.waitFor());
		return raw.length() / 2.0 / sampleRate;
	}

	@Test
	public void recordsOggWithToastLockedControlsMeterAndTimer() throws Exception {
		Harness.amplitude = 16000;
		activity.findViewById(R.id.recorder_record).performClick();
		assertEquals("Recording 44100Hz, 16bit, mono, OGG", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.recorder_hq).isEnabled());
		assertFalse(activity.findViewById(R.id.recorder_encoding).isEnabled());
		assertFalse(activity.findViewById(R.id.recorder_record).isEnabled());
		Thread.sleep(1600);
		Harness.idle(200);
		assertEquals("00:01", ((TextView) activity.findViewById(R.id.recorder_timer)).getText().toString());
		assertTrue(((LevelMeter) activity.findViewById(R.id.recorder_level)).getLevel() > 15000);
		activity.findViewById(R.id.recorder_stop).performClick();
		File file = new File(service.getFilePath());
		assertTrue(file.getName().matches("\\d{8}_\\d{6}HQ\\.ogg"));
		assertEquals(StorageUtils.getStorageDir(activity, false), file.getParentFile());
		double seconds = oggSeconds(file, 44100);
		assertEquals(service.recorder.elapsedMillis / 1000.0, seconds, 0.3);
		assertTrue(seconds > 1.4);
	}
}
