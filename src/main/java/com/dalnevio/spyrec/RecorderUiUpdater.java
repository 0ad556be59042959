/*
 * Runs on the activity handler about every 200 ms while the recorder is active. It copies the
 * service level to the meter, picks the indicator image for the state, proposes a threshold while
 * monitoring, and shows elapsed time as minutes and seconds. It reposts itself unless the state is
 * IDLE or UNINITIALIZED, so the loop ends on its own after a stop.
 */
package com.dalnevio.spyrec;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnevio.spyrec.component.LevelMeter;

class RecorderUiUpdater implements Runnable {
    
    final RecorderActivity activity;

    RecorderUiUpdater(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void run() {
        LevelMeter meter = (LevelMeter)activity.findViewById(R.id.recorder_level);
        SeekBar threshold = (SeekBar)activity.findViewById(R.id.recorder_threshold);
        int level = activity.service.getLevel();

        meter.setLevel(level);
        
        RecorderState state;        
        
        ImageView indicator = (ImageView)activity.findViewById(R.id.recorder_indicator);
        state = activity.service.getState();
        
        switch (state) {
            case PAUSED:
                indicator.setImageResource(R.drawable.record_pause);
                break;
            case RECORDING:
                indicator.setImageResource(R.drawable.record_on);
                break;
            case MONITORING:
                indicator.setImageResource(R.drawable.record_pause);
                // Propose half of the current level, in percent of the maximum, as threshold
                int proposed = Math.round(0.5f * level * 100f / activity.service.getMaxLevel());
                // Taking the maximum makes the proposal only grow during one calibration,
                // following the loudest level seen since it was zeroed.
                activity.threshold = Math.max(activity.threshold, proposed);
                threshold.setProgress(activity.threshold);
                break;
            case IDLE:
                indicator.setImageResource(R.drawable.record_off);
                break;
            case UNINITIALIZED:
                indicator.setImageResource(R.drawable.record_off);
                break;
            default:
                break;
        }

        TextView timer = (TextView)activity.findViewById(R.id.recorder_timer);
        int seconds = activity.service.getElapsedSeconds();
        // Example: 125 seconds shows as 02:05. Minutes do not wrap at an hour, so 3725 seconds
        // shows as 62:05.
        timer.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        
        if (state != RecorderState.IDLE && state != RecorderState.UNINITIALIZED) {
            activity.handler.postDelayed(activity.levelUpdater, 200);
        }
    }


}
