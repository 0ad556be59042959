/*
 * Moves the player to the slider position when the user drags it during playback. Progress set
 * from code, such as the periodic position copy, is ignored.
 */
package com.dalnevio.spyrec;

import android.widget.SeekBar;

class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    final PlayerActivity activity;

    PlaybackSeekListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no player, or a paused or stopped one, dragging only moves the bar and no seek
        // happens.
        if (fromUser && activity.player != null && activity.player.isPlaying() ) {
            activity.player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Not interested
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Not interested
    }

}
