package com.dalnevio.spyrec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Schedules RecorderService's "RECORD" action at the next occurrence of the picked time, with the
 * time limit in minutes (an empty field means none).
 */
class TimerSetListener implements DialogInterface.OnClickListener {

    final RecorderActivity activity;
    final TimePicker timePicker;
    final EditText timeLimitInput;

    TimerSetListener(RecorderActivity recorderActivity, TimePicker timePicker, EditText timeLimitInput) {
        activity = recorderActivity;
        this.timePicker = timePicker;
        this.timeLimitInput = timeLimitInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.timerHour = timePicker.getCurrentHour();
        activity.timerMinute = timePicker.getCurrentMinute();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, activity.timerHour);
        cal.set(Calendar.MINUTE, activity.timerMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        String limit = timeLimitInput.getText().toString();
        activity.recordLimit = limit.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(limit) * 60;

        Intent intent = new Intent(activity, RecorderService.class);
        intent.setAction("RECORD");
        intent.putExtra("RecordLimit", activity.recordLimit);
        // Request code 0 and the action are what findRecordIntent looks the timer up by.
        PendingIntent pendingIntent = PendingIntent.getService(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        activity.getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE).edit().putLong("ScheduledTime", cal.getTimeInMillis()).commit();
        ((ImageButton) activity.findViewById(R.id.recorder_settimer)).setPressed(activity.isTimerSet());
    }


}
