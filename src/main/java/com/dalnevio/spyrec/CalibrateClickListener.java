/*
 * One button toggles calibration. From IDLE or UNINITIALIZED it clears the threshold, starts
 * monitoring and starts the 200 ms level-update loop. Pressed again while MONITORING, it keeps the
 * slider value as the threshold, saves it, stops the loop and the recorder, and resets the meter
 * and indicator. RECORDING and PAUSED clicks do nothing.
 */
package com.dalnevio.spyrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalnevio.spyrec.component.LevelMeter;

class CalibrateClickListener implements View.OnClickListener {
    
    final RecorderActivity activity;

    CalibrateClickListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.service.getState() == RecorderState.IDLE || activity.service.getState() == RecorderState.UNINITIALIZED) {
            // Starting from zero lets the level updater raise the threshold from observed levels,
            // because it keeps only the larger of the current and proposed values.
            activity.threshold = 0;
            activity.service.startMonitoring();
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.txt_calibrating), Toast.LENGTH_SHORT).show();
            LevelMeter meter = (LevelMeter)activity.findViewById(R.id.recorder_level);
            // The meter's maximum must match the service's maximum level so that levels and the
            // percent threshold share one scale.
            meter.setMax(activity.service.getMaxLevel());
            activity.handler.postDelayed(activity.levelUpdater, 200);
        } else if (activity.service.getState() == RecorderState.MONITORING) {
            SeekBar threshold = (SeekBar)activity.findViewById(R.id.recorder_threshold);
            activity.threshold = threshold.getProgress();
            SharedPreferences prefs = activity.getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE);
            prefs.edit().putInt("Threshold", activity.threshold).commit();
            
            // The pending update is removed before stopping so that it cannot redraw the meter
            // after it is set to zero below.
            activity.handler.removeCallbacks(activity.levelUpdater);
            activity.service.stopRecorder();
            LevelMeter meter = (LevelMeter)activity.findViewById(R.id.recorder_level);
            meter.setLevel(0);
            
            ImageView indicator = (ImageView)activity.findViewById(R.id.recorder_indicator);
            indicator.setImageResource(R.drawable.record_off);
        }
    }


}
