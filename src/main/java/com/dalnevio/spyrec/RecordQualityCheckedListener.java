/*
 * Maps the quality toggle to HQ when checked and LQ otherwise. It stores the choice on the
 * activity and saves its enum name under "RecordQuality".
 */
package com.dalnevio.spyrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class RecordQualityCheckedListener implements CompoundButton.OnCheckedChangeListener {
    
    final RecorderActivity activity;

    RecordQualityCheckedListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            activity.quality = RecordQuality.HQ;
        } else {
            activity.quality = RecordQuality.LQ;
        }
        SharedPreferences prefs = activity.getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE);
        // The constant's name is stored, so a renamed constant no longer matches values saved
        // earlier.
        prefs.edit().putString("RecordQuality", activity.quality.name()).commit();
    }


}
