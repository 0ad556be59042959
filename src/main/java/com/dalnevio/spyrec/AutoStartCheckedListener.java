package com.dalnevio.spyrec;

import android.widget.CompoundButton;

/**
 * Forwards the toggle to the service as its paused flag. The toggle is ignored until the service
 * is bound.
 */
class AutoStartCheckedListener implements CompoundButton.OnCheckedChangeListener {
    
    final RecorderActivity activity;

    AutoStartCheckedListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (activity.service != null) {
            activity.service.setPaused(checked);
        }
    }


}
