package com.dalnevio.spyrec;

import android.view.View;

/**
 * Pauses a running recording and resumes a paused one.
 */
class PauseToggleListener implements View.OnClickListener {

    final RecorderActivity activity;

    PauseToggleListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.service.getState() == RecorderState.RECORDING) {
            activity.service.pauseRecording();
        } else if (activity.service.getState() == RecorderState.PAUSED) {
            activity.service.resumeRecording();
        }
    }


}
