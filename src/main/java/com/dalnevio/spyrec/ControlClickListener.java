package com.dalnevio.spyrec;

import android.view.View;

/**
 * Starts a recording through the activity.
 */
class ControlClickListener implements View.OnClickListener {

    final RecorderActivity activity;

    ControlClickListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public void onClick(View v) {
        activity.startRecording();
    }


}
