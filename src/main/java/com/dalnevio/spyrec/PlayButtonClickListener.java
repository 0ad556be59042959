/*
 * Starts playback on each click, setting the activity's playing flag before calling startPlayback.
 */
package com.dalnevio.spyrec;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {
    
    final PlayerActivity activity;

    PlayButtonClickListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.playing = true;
        activity.startPlayback();
    }


}
