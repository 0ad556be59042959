/*
 * Reacts when the service reports that recording has started. It keeps the recording name on the
 * activity, clears the timer button's pressed look and switches to the recording controls.
 */
package com.dalnevio.spyrec;

import android.util.Log;
import android.widget.ImageButton;

class RecordingStartedCallback implements RecordingCallback {

    final RecorderActivity activity;

    RecordingStartedCallback(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public void onRecordingStarted(String name) {
        Log.v(this.getClass().getName(), "StartRecording Callback called");
        activity.recordingName = name;

        ImageButton settimer = (ImageButton)activity.findViewById(R.id.recorder_settimer);
        settimer.setPressed(false);

        activity.showRecordingUi();

    }


}
