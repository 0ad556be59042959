package com.dalnevio.spyrec;

import android.view.View;

/**
 * Starts a recording through the activity.
 */
class RecordClickListener implements View.OnClickListener {

    final RecorderActivity activity;

    RecordClickListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public void onClick(View v) {
        activity.startRecording();
    }


}
