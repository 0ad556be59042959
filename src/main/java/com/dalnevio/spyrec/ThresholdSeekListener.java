package com.dalnevio.spyrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

/**
 * User changes are kept in activity.threshold, saved under "Threshold" and sent to the service,
 * which must be bound.
 */
class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    final RecorderActivity activity;

    ThresholdSeekListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.threshold = progress;
            SharedPreferences prefs = activity.getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE);
            prefs.edit().putInt("Threshold", progress).commit();
            activity.service.setThreshold(progress);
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
