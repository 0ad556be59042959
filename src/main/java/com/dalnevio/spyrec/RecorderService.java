package com.dalnevio.spyrec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;

/**
 * Background service that owns the AudioRecorder, so a recording goes on while no activity is
 * bound. The "RECORD" action, sent by the timer's alarm, records with the settings saved in
 * "SpyRecorderPrefs".
 */
public class RecorderService extends Service {

	static final int NOTIFICATION_ID = 1;

	/**
	 * Seconds counted by StatusUpdater since the recorder started.
	 */
	int elapsed;
	AudioRecorder recorder;
	/**
	 * Seconds after which StatusUpdater stops the recording.
	 */
	int recordLimit = Integer.MAX_VALUE;
	Handler handler = new Handler();
	Runnable tickRunnable = new StatusUpdater(this);
	/**
	 * Whether a recording started by the timer waits paused for sound (the auto-start toggle).
	 */
	boolean paused;
	private RecordingCallback listener;
	private final IBinder binder = new RecorderBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "RECORD".equals(intent.getAction()) && getState() != RecorderState.RECORDING && getState() != RecorderState.PAUSED) {
			SharedPreferences prefs = getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE);
			// The timer has fired, so it no longer counts as set.
			prefs.edit().remove("ScheduledTime").commit();
			RecordQuality quality = RecordQuality.valueOf(prefs.getString("RecordQuality", RecordQuality.HQ.name()));
			RecordFormat format = RecordFormat.valueOf(prefs.getString("RecordFormat", RecordFormat.OGG.name()));
			String name = StorageUtils.getTimestamp() + quality.name();
			boolean sdCard = prefs.getBoolean("SDCard", false) && StorageUtils.hasSdCard(this);
			File outputFile = new File(StorageUtils.getStorageDir(this, sdCard), name + StorageUtils.FILE_EXTENSIONS[format.ordinal()]);
			startRecording(outputFile.getAbsolutePath(), prefs.getInt("Threshold", 10), prefs.getInt("PauseTime", 3000), prefs.getBoolean("AutoPause", false), paused,
					intent.getIntExtra("RecordLimit", Integer.MAX_VALUE), quality, format);
			if (listener != null && getState() != RecorderState.UNINITIALIZED) {
				listener.onRecordingStarted(name);
			}
		}
		return START_NOT_STICKY;
	}

	void startRecording(String path, int threshold, int pauseTime, boolean autoPause, boolean paused, int recordLimit, RecordQuality quality, RecordFormat format) {
		stopRecorder();
		recorder = new AudioRecorder(quality);
		recorder.threshold = threshold;
		recorder.pauseTime = pauseTime;
		recorder.autoPause = autoPause;
		this.recordLimit = recordLimit;
		recorder.startRecording(path, format, paused);
		startTicking();
	}

	void startMonitoring() {
		stopRecorder();
		recorder = new AudioRecorder(RecordQuality.HQ);
		recorder.startMonitoring();
		startTicking();
	}

	private void startTicking() {
		elapsed = 0;
		handler.postDelayed(tickRunnable, 1000);
	}

	/**
	 * Stops monitoring or recording; a recording's file is finished.
	 */
	void stopRecorder() {
		handler.removeCallbacks(tickRunnable);
		if (recorder != null) {
			recorder.stop();
		}
	}

	void stopRecording() {
		stopRecorder();
		hideNotification();
	}

	void pauseRecording() {
		recorder.transitionState(RecorderState.PAUSED);
	}

	void resumeRecording() {
		// Silence before the resume doesn't count towards the next auto-pause.
		recorder.silenceStartTime = 0;
		recorder.transitionState(RecorderState.RECORDING);
	}

	RecorderState getState() {
		return recorder == null ? RecorderState.IDLE : recorder.getState();
	}

	int getLevel() {
		return recorder == null ? 0 : recorder.level;
	}

	int getMaxLevel() {
		return AudioRecorder.MAX_LEVEL;
	}

	int getElapsedSeconds() {
		return recorder == null ? 0 : recorder.getElapsedSeconds();
	}

	int getSampleRate() {
		return recorder.sampleRate;
	}

	int getSampleSize() {
		return recorder.sampleSize;
	}

	boolean isStereo() {
		return recorder.channels == 2;
	}

	String getFilePath() {
		return recorder.filePath;
	}

	void setThreshold(int threshold) {
		if (recorder != null) {
			recorder.threshold = threshold;
		}
	}

	void setPauseTime(int pauseTime) {
		if (recorder != null) {
			recorder.pauseTime = pauseTime;
		}
	}

	void setAutoPause(boolean autoPause) {
		if (recorder != null) {
			recorder.autoPause = autoPause;
		}
	}

	void setPaused(boolean paused) {
		this.paused = paused;
	}

	void setListener(RecordingCallback listener) {
		this.listener = listener;
	}

	void removeListener(RecordingCallback listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	/**
	 * Shows the state and time of the recording, unless notifications are turned off.
	 */
	void updateNotification(RecorderState state) {
		if (getSharedPreferences("SpyRecorderPrefs", MODE_PRIVATE).getBoolean("ShowNotification", true)) {
			int seconds = getElapsedSeconds();
			String text = String.format("%s %02d:%02d", getString(state == RecorderState.PAUSED ? R.string.txt_paused : R.string.txt_recording), seconds / 60, seconds % 60);
			Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.app_name)).setContentText(text)
					.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, RecorderActivity.class), 0)).setOngoing(true).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
		}
	}

	void refreshNotification() {
		RecorderState state = getState();
		if (state == RecorderState.RECORDING || state == RecorderState.PAUSED) {
			updateNotification(state);
		}
	}

	void hideNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
