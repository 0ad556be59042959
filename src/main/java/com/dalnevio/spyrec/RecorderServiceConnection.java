/*
 * Links the recorder activity to its bound service. On connect it stores the service, marks it
 * bound and registers a recording-started callback. When the service is not IDLE, it also restores
 * the level meter and its 200 ms update loop. For RECORDING or PAUSED it additionally restores the
 * recording name and recording controls. On disconnect it only clears the bound flag.
 */
package com.dalnevio.spyrec;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ImageButton;

import com.dalnevio.spyrec.component.LevelMeter;

import java.io.File;

class RecorderServiceConnection implements ServiceConnection {
    
    final RecorderActivity activity;

    RecorderServiceConnection(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only when the service runs in the same process and returns its
        // RecorderBinder.
        RecorderBinder b = (RecorderBinder)binder;
        activity.service = b.getService();
        activity.bound = true;
        
        activity.listener = new RecordingStartedCallback(activity);
        activity.service.setListener(activity.listener);
        
        RecorderState state = activity.service.getState();
        
        // Every non-IDLE state restarts the meter loop, including UNINITIALIZED and MONITORING,
        // which restore no recording controls.
        if ( state != RecorderState.IDLE ) {
            ((LevelMeter)activity.findViewById(R.id.recorder_level)).setMax(activity.service.getMaxLevel());
            activity.handler.postDelayed(activity.levelUpdater, 200);
            
            ImageButton pause = (ImageButton)activity.findViewById(R.id.recorder_pause);
            
            switch (state) {
                case RECORDING:
                    // The shown name is the last element of the service's file path, for example
                    // "rec.wav" from "/x/rec.wav".
                    activity.recordingName = new File(activity.service.getFilePath()).getName();
                    activity.showRecordingUi();
                    break;
                case PAUSED:
                    activity.recordingName = new File(activity.service.getFilePath()).getName();
                    activity.showRecordingUi();

                    // Only the PAUSED case enables the pause button here.
                    pause.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.bound = false;

    }
}
