/*
 * Applies user moves of the pause-time slider. It stores the value on the activity, saves it as
 * "PauseTime", shows it and passes it to the service.
 */
package com.dalnevio.spyrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

class PauseTimeSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    final RecorderActivity activity;

    PauseTimeSeekListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code are skipped, so setting the slider at startup does not rewrite
        // preferences or call the service.
        if (fromUser) {
            activity.pauseTime = progress;
            SharedPreferences prefs = activity.getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE);
            prefs.edit().putInt("PauseTime", progress).commit();
            activity.showPauseTime(progress);
            // The service must already be bound when the user moves the slider.
            activity.service.setPauseTime(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Not interested
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Not interested
    }

}
