/*
 * Maps the format toggle to a recording format: OGG when checked and WAVE otherwise. It stores the
 * format on the activity and saves its enum name under "RecordFormat".
 */
package com.dalnevio.spyrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class RecordFormatCheckedListener implements CompoundButton.OnCheckedChangeListener {
    
    final RecorderActivity activity;

    RecordFormatCheckedListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            activity.format = RecordFormat.OGG;
        } else {
            activity.format = RecordFormat.WAVE;
        }
        SharedPreferences prefs = activity.getSharedPreferences("SpyRecorderPrefs", Context.MODE_PRIVATE);
        // The enum constant's name is what gets stored, so renaming a constant makes previously
        // saved values no longer match it.
        prefs.edit().putString("RecordFormat", activity.format.name()).commit();
    }


}
