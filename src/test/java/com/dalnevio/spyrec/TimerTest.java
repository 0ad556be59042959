/*
 * Tests the scheduled recording timer in one long test. The timer dialog is filled in, the alarm
 * it schedules is fired by hand, and the intent that alarm starts is delivered to the service. The
 * test checks that recording runs until the limit in minutes and then stops on its own. It also
 * checks that an empty limit means no limit, and that the negative button cancels the alarm and
 * releases the timer button. close() stops any recording still running and clears the audio
 * source.
 */
package com.dalnevio.spyrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	RecorderService service;

	@After
	public void close() {
		service.stopRecording();
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Sets the timer dialog to the current minute, which has begun and so is due tomorrow, with the
	 * given limit and presses the given button.
	 */
	static void timer(RecorderActivity activity, String limit, int button) {
		activity.findViewById(R.id.recorder_settimer).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The picker gets the current hour and minute, the case the next-day rule covers.
		TimePicker picker = dialog.findViewById(R.id.dialog_timer_timepicker);
		Calendar now = Calendar.getInstance();
		picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(now.get(Calendar.MINUTE));
		((EditText) dialog.findViewById(R.id.dialog_timer_timelimit)).setText(limit);
		// Presses the chosen button and lets the resulting work run.
		dialog.getButton(button).performClick();
		Harness.idle(0);
	}

	@Test
	public void timerRecordsAtItsTimeUntilTheLimitAndCancels() throws Exception {
		Harness.microphone();
		Harness.speed = 100;
		SharedPreferences prefs = Harness.app().getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE);
		// WAVE at LQ makes the file size predictable: 32 data bytes per recorded millisecond.
		prefs.edit().putString("RecordFormat", "WAVE").putString("RecordQuality", "LQ").commit();
		service = Harness.bindService();
		RecorderActivity activity = Harness.openRecorder();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

		// A limit of "1" is one minute, the 60 seconds waited for below.
		timer(activity, "1", AlertDialog.BUTTON_POSITIVE);
		long scheduled = prefs.getLong("ScheduledTime", -1);
		// More than 23 hours ahead confirms the current minute was pushed to the next day.
		assertTrue(scheduled > System.currentTimeMillis() + 23 * 3600 * 1000);
		assertEquals(scheduled, alarms.peekNextScheduledAlarm().triggerAtTime);
		assertTrue(activity.isTimerSet());
		// The timer button stays pressed while a timer is set.
		assertTrue(activity.findViewById(R.id.recorder_settimer).isPressed());

		// Clears earlier starts so the next started service is the one the alarm sends.
		shadowOf(Harness.app()).clearStartedServices();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent record = shadowOf(Harness.app()).getNextStartedService();
		// Firing the alarm only records the start; the intent is delivered by hand to run the
		// service's start command.
		Harness.service.withIntent(record).startCommand(0, 1);
		assertEquals("RECORD", record.getAction());
		assertEquals(RecorderState.RECORDING, service.getState());
		assertFalse(activity.findViewById(R.id.recorder_record).isEnabled());
		// Firing the alarm clears the timer.
		assertFalse(activity.isTimerSet());
		File file = new File(service.getFilePath());
		assertTrue(file.getName().endsWith("LQ.wav"));
		// Polls the recorder's count until the limit is reached, then lets the limit check run.
		while (service.recorder.getElapsedSeconds() < 60) {
			Thread.sleep(50);
		}
		Harness.idle(1000);
		assertEquals(RecorderState.IDLE, service.getState());
		assertTrue(service.recorder.elapsedMillis >= 60000);
		// Same 32 bytes per millisecond: 60000 ms means at least 1,920,000 data bytes.
		assertEquals(service.recorder.elapsedMillis * 32, file.length() - 44);

		timer(activity, "", AlertDialog.BUTTON_POSITIVE);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Harness.service.withIntent(shadowOf(Harness.app()).getNextStartedService()).startCommand(0, 2);
		// An empty limit leaves recordLimit at Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, service.recordLimit);
		service.stopRecording();

		timer(activity, "5", AlertDialog.BUTTON_POSITIVE);
		// Setting a timer and then pressing the negative button removes the alarm and releases the
		// timer button.
		timer(activity, "5", AlertDialog.BUTTON_NEGATIVE);
		assertNull(alarms.peekNextScheduledAlarm());
		assertFalse(activity.isTimerSet());
		assertFalse(activity.findViewById(R.id.recorder_settimer).isPressed());
	}
}
