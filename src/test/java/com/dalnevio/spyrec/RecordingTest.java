/*
 * Drives real recordings end to end. Before each test a microphone source is set up, the service
 * is bound and the recorder screen is opened. Buttons are then clicked while the test sleeps on
 * the wall clock so the recorder thread can capture audio. Tests check the start toast, which
 * controls lock and unlock, the timer and level meter, and the OGG and WAV files with their sizes.
 * They also cover pause and auto pause timing, calibration, the notification text and a recording
 * that outlives the screen. Harness.amplitude sets the input loudness. Timing asserts leave a few
 * hundred milliseconds of slack around each sleep.
 */
package com.dalnevio.spyrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnevio.spyrec.component.LevelMeter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	/**
	 * The instance bound in open(); tests read its state and its recorder fields directly.
	 */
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
		// Runs after every test, including failed ones, so a recording left running does not carry
		// into the next test.
		service.stopRecording();
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Decodes an Ogg Vorbis file with Debian's oggdec; returns its length in seconds.
	 */
	static double oggSeconds(File ogg, int sampleRate) throws Exception {
		File raw = new File(ogg.getPath() + ".raw");
		// -R writes raw samples with no header, so the output size is just sample data.
		Process oggdec = new ProcessBuilder("oggdec", "-Q", "-R", "-o", raw.getPath(), ogg.getPath()).inheritIO().start();
		// A non-zero exit code means the file could not be decoded.
		assertEquals(0, oggdec.waitFor());
		// At 16-bit mono each sample is 2 bytes, so bytes / 2 / rate gives seconds: 88200 bytes at
		// 44100 Hz is 1.0 s.
		return raw.length() / 2.0 / sampleRate;
	}

	@Test
	public void recordsOggWithToastLockedControlsMeterAndTimer() throws Exception {
		// Loud input gives a clear margin over the 15000 the meter must exceed below.
		Harness.amplitude = 16000;
		activity.findViewById(R.id.recorder_record).performClick();
		// Default settings record at high quality in OGG.
		assertEquals("Recording 44100Hz, 16bit, mono, OGG", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.recorder_hq).isEnabled());
		assertFalse(activity.findViewById(R.id.recorder_encoding).isEnabled());
		assertFalse(activity.findViewById(R.id.recorder_record).isEnabled());
		// Real time must pass for the recorder thread; the idle call then lets the screen catch up
		// before its timer is read.
		Thread.sleep(1600);
		Harness.idle(200);
		assertEquals("00:01", ((TextView) activity.findViewById(R.id.recorder_timer)).getText().toString());
		assertTrue(((LevelMeter) activity.findViewById(R.id.recorder_level)).getLevel() > 15000);
		activity.findViewById(R.id.recorder_stop).performClick();
		File file = new File(service.getFilePath());
		// The name is eight digits, an underscore, six digits, the quality tag and the extension.
		assertTrue(file.getName().matches("\\d{8}_\\d{6}HQ\\.ogg"));
		assertEquals(StorageUtils.getStorageDir(activity, false), file.getParentFile());
		double seconds = oggSeconds(file, 44100);
		// The decoded length must match the recorder's own elapsed count within 0.3 s.
		assertEquals(service.recorder.elapsedMillis / 1000.0, seconds, 0.3);
		assertTrue(seconds > 1);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * WAV header fields are little endian while readInt reads big endian, so the bytes are
	 * reversed.
	 */
	static int intAt(RandomAccessFile file, int offset) throws Exception {
		file.seek(offset);
		return Integer.reverseBytes(file.readInt());
	}

	@Test
	public void pauseButtonPausesAndResumesWithoutCountingPausedTime() throws Exception {
		click(R.id.recorder_record);
		Thread.sleep(500);
		click(R.id.recorder_pause);
		assertEquals(RecorderState.PAUSED, service.getState());
		// A chunk read before the pause may still be written.
		Thread.sleep(150);
		// Snapshot taken after the settle time; it must not move while paused, because paused time
		// is not counted.
		long elapsed = service.recorder.elapsedMillis;
		Thread.sleep(600);
		assertEquals(elapsed, service.recorder.elapsedMillis);
		click(R.id.recorder_pause);
		assertEquals(RecorderState.RECORDING, service.getState());
		Thread.sleep(400);
		assertTrue(service.recorder.elapsedMillis > elapsed);
	}

	@Test
	public void stopFinishesWavUnlocksControlsAndRenames() throws Exception {
		// Flips to LQ and WAVE, which record at 16000 Hz.
		activity.findViewById(R.id.recorder_hq).performClick();
		activity.findViewById(R.id.recorder_encoding).performClick();
		Harness.amplitude = 8000;
		click(R.id.recorder_record);
		assertEquals("Recording 16000Hz, 16bit, mono, WAVE", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1000);
		click(R.id.recorder_stop);
		assertEquals(RecorderState.IDLE, service.getState());
		assertTrue(activity.findViewById(R.id.recorder_record).isEnabled());
		assertFalse(activity.findViewById(R.id.recorder_pause).isEnabled());
		assertTrue(activity.findViewById(R.id.recorder_hq).isEnabled());
		assertTrue(activity.findViewById(R.id.recorder_encoding).isEnabled());
		File file = new File(service.getFilePath());
		assertTrue(file.getName().matches("\\d{8}_\\d{6}LQ\\.wav"));
		try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
			// RIFF size at offset 4 counts everything after its own 8 bytes; the sample rate sits
			// at 24; the data size at 40 counts all bytes after the 44-byte header.
			assertEquals(file.length() - 8, intAt(wav, 4));
			assertEquals(16000, intAt(wav, 24));
			assertEquals(file.length() - 44, intAt(wav, 40));
			// 16000 samples per second at 2 bytes each is 32000 bytes per second, or 32 per
			// millisecond: 1000 ms gives 32000 data bytes.
			assertEquals(service.recorder.elapsedMillis * 32, file.length() - 44);
		}

		// Stopping offers a rename dialog whose field holds the file name without its extension.
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(rename).getView();
		assertEquals(file.getName(), name.getText() + ".wav");
		name.setText("interview");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the rename run before the file system is checked.
		Harness.idle(0);
		assertFalse(file.exists());
		assertTrue(new File(file.getParentFile(), "interview.wav").exists());
	}

	@Test
	public void unwritableStorageLeavesRecorderUninitializedWithErrorToast() throws Exception {
		File dir = StorageUtils.getStorageDir(activity, false);
		dir.delete();
		// A file where the folder should be: nothing can be created in it.
		assertTrue(dir.createNewFile());
		click(R.id.recorder_record);
		// Record fails before any state change: the service stays UNINITIALIZED, a toast explains,
		// and Record remains clickable.
		assertEquals(RecorderState.UNINITIALIZED, service.getState());
		assertEquals("Cannot open the audio input", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.recorder_record).isEnabled());
	}

	@Test
	public void failedWriteEndsTheRecordingAndStopStillFinishesIt() throws Exception {
		// WAV writes every chunk.
		click(R.id.recorder_encoding);
		click(R.id.recorder_record);
		Thread.sleep(300);
		// Another thread closes the file: every write after this fails.
		service.recorder.file.close();
		// The recorder thread ends on its own after the failed write; join waits up to one second
		// for that.
		service.recorder.thread.join(1000);
		assertFalse(service.recorder.thread.isAlive());
		// Stop must still bring a recording whose thread has already ended back to IDLE.
		click(R.id.recorder_stop);
		assertEquals(RecorderState.IDLE, service.getState());
		assertTrue(activity.findViewById(R.id.recorder_record).isEnabled());
	}

	@Test
	public void autoPausePausesInSilenceAndResumesOnSound() throws Exception {
		click(R.id.recorder_autopause);
		// A 300 ms pause time makes silence pause the recording quickly.
		RecorderScreenTest.drag(activity.findViewById(R.id.recorder_pausetime), 300);
		Harness.amplitude = 16000;
		click(R.id.recorder_record);
		Thread.sleep(500);
		assertEquals(RecorderState.RECORDING, service.getState());
		Harness.amplitude = 0;
		// 900 ms of silence is well past the 300 ms pause time, leaving room for chunk timing.
		Thread.sleep(900);
		assertEquals(RecorderState.PAUSED, service.getState());
		long elapsed = service.recorder.elapsedMillis;
		Thread.sleep(300);
		assertEquals(elapsed, service.recorder.elapsedMillis);
		Harness.amplitude = 16000;
		// Sound resumes the recording without any click.
		Thread.sleep(400);
		assertEquals(RecorderState.RECORDING, service.getState());
	}

	@Test
	public void autoStartWaitsPausedUntilSound() throws Exception {
		// With auto start on, Record opens in PAUSED and counts no time until sound arrives.
		click(R.id.recorder_autostart);
		click(R.id.recorder_record);
		Thread.sleep(400);
		assertEquals(RecorderState.PAUSED, service.getState());
		assertEquals(0, service.recorder.elapsedMillis);
		Harness.amplitude = 16000;
		Thread.sleep(400);
		assertEquals(RecorderState.RECORDING, service.getState());
	}

	@Test
	public void calibrateProposesHalfThePeakSavesItAndEndsAfterFiveSeconds() throws Exception {
		Harness.amplitude = 10000;
		click(R.id.recorder_calibrate);
		assertEquals(RecorderState.MONITORING, service.getState());
		assertEquals("Calibrating\u2026", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		Harness.idle(200);
		// Half a second of input at this level is enough for the bar to show the proposed value.
		assertEquals(15, ((SeekBar) activity.findViewById(R.id.recorder_threshold)).getProgress());
		// A second click ends calibration and saves the proposed threshold.
		click(R.id.recorder_calibrate);
		assertEquals(RecorderState.IDLE, service.getState());
		assertEquals(15, activity.getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE).getInt("Threshold", 0));

		// Left running, calibration is still on after idle(4000) and off after 3000 more, which
		// brackets the five-second limit.
		click(R.id.recorder_calibrate);
		Harness.idle(4000);
		assertEquals(RecorderState.MONITORING, service.getState());
		Harness.idle(3000);
		assertEquals(RecorderState.IDLE, service.getState());
	}

	@Test
	public void notificationFollowsRecordingAndMenuToggle() throws Exception {
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		click(R.id.recorder_record);
		Thread.sleep(1500);
		Harness.idle(1000);
		// 1.5 s of recording shows as 00:01 once the notification refreshes.
		assertEquals("Recording 00:01", notificationText(notifications));
		click(R.id.recorder_pause);
		Harness.idle(1000);
		assertEquals("Paused 00:01", notificationText(notifications));

		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		// Item 2 hides the notification at once, and updates while hidden do not bring it back.
		activity.onOptionsItemSelected(menu.getItem(2));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		Harness.idle(1000);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		activity.onOptionsItemSelected(menu.getItem(2));
		// Showing it again restores the current paused text.
		assertEquals("Paused 00:01", notificationText(notifications));

		click(R.id.recorder_stop);
		// Stopping the recording removes the notification.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	static String notificationText(NotificationManager notifications) {
		// Looks the notification up by the service's fixed id and returns its body text.
		Notification notification = shadowOf(notifications).getNotification(RecorderService.NOTIFICATION_ID);
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void leavingTheScreenKeepsRecordingAndReturningShowsTheControls() throws Exception {
		click(R.id.recorder_record);
		// Pausing and stopping the activity unbinds it, but the service keeps recording.
		Harness.recorder.pause().stop();
		assertFalse(activity.bound);
		Thread.sleep(500);
		assertEquals(RecorderState.RECORDING, service.getState());

		// A fresh screen picks up the running recording: its file name, and controls locked as
		// during recording.
		activity = Harness.openRecorder();
		assertEquals(new File(service.getFilePath()).getName(), activity.recordingName);
		assertFalse(activity.findViewById(R.id.recorder_record).isEnabled());
		assertTrue(activity.findViewById(R.id.recorder_pause).isEnabled());
		assertFalse(activity.findViewById(R.id.recorder_hq).isEnabled());
	}
}
