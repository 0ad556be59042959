/*
 * Applies the auto-pause toggle by storing it on the activity and passing it to the service when
 * one is bound, then saves it under "AutoPause" in "SpyRecorderPrefs".
 */
package com.dalnevio.spyrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class AutoPauseCheckedListener implements CompoundButton.OnCheckedChangeListener {
    
    final RecorderActivity activity;

    AutoPauseCheckedListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.autoPause = checked;
        // The service stays null until binding, so a toggle made before connecting is still stored
        // and saved.
        if (activity.service != null) {
            activity.service.setAutoPause(activity.autoPause);
        }
        SharedPreferences prefs = activity.getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("AutoPause", activity.autoPause).commit();
    }


}
