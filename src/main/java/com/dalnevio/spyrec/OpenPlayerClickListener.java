/*
 * Opens the player screen on each click by starting PlayerActivity with an explicit intent from
 * the recorder activity.
 */
package com.dalnevio.spyrec;

import android.content.Intent;
import android.view.View;

class OpenPlayerClickListener implements View.OnClickListener {
    
    final RecorderActivity activity;

    OpenPlayerClickListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }
    
    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, PlayerActivity.class);
        activity.startActivity(i);
    }


}
