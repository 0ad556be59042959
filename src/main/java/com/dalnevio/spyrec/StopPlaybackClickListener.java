/*
 * Stops playback in the player activity on each click.
 */
package com.dalnevio.spyrec;

import android.view.View;

class StopPlaybackClickListener implements View.OnClickListener {
    
    final PlayerActivity activity;

    StopPlaybackClickListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.stopPlayback();
    }


}
