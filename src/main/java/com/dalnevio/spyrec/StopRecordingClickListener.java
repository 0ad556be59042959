/*
 * Stops an active or paused recording. It ends the level loop, tells the service to stop, resets
 * the indicator and meter, and opens the rename dialog. It then re-enables record and the format
 * and quality toggles and disables pause. Clicks in any other state do nothing.
 */
package com.dalnevio.spyrec;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.dalnevio.spyrec.component.LevelMeter;

class StopRecordingClickListener implements View.OnClickListener {
    
    final RecorderActivity activity;

    StopRecordingClickListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void onClick(View v) {
        ImageButton pause = (ImageButton)activity.findViewById(R.id.recorder_pause);
        
        ImageButton record = (ImageButton)activity.findViewById(R.id.recorder_record);
        if (activity.service.getState() == RecorderState.RECORDING || activity.service.getState() == RecorderState.PAUSED) {
            // The loop is removed before stopping so that no queued update redraws the meter after
            // it is zeroed below.
            activity.handler.removeCallbacks(activity.levelUpdater);
            activity.service.stopRecording();
            
            ImageView indicator = (ImageView)activity.findViewById(R.id.recorder_indicator);
            indicator.setImageResource(R.drawable.record_off);
            
            LevelMeter meter = (LevelMeter)activity.findViewById(R.id.recorder_level);
            meter.setLevel(0);
            
            activity.showRenameDialog();
            
            // Record and the format and quality toggles come back so the next recording can pick
            // its settings, and pause is disabled because nothing is running.
            record.setEnabled(true);
            pause.setEnabled(false);
            ToggleButton encoding = (ToggleButton)activity.findViewById(R.id.recorder_encoding);
            ToggleButton hq = (ToggleButton)activity.findViewById(R.id.recorder_hq);
            encoding.setEnabled(true);
            hq.setEnabled(true);
        }
    }


}
