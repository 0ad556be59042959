package com.dalnevio.spyrec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageButton;

/**
 * Cancels the scheduled recording, if there is one.
 */
class TimerCancelListener implements DialogInterface.OnClickListener {

    final RecorderActivity activity;

    TimerCancelListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PendingIntent pendingIntent = activity.findRecordIntent();
        if (pendingIntent != null) {
            ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
        activity.getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE).edit().remove("ScheduledTime").commit();
        ((ImageButton) activity.findViewById(R.id.recorder_settimer)).setPressed(false);
    }


}
