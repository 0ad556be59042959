package com.dalnevio.spyrec;

import android.widget.SeekBar;

/**
 * Copies the player position to the seek bar every updateInterval ms. The chain stops when
 * playback stops, so it must be posted again to restart.
 */
class PlaybackProgressUpdater implements Runnable {
    
    final PlayerActivity activity;

    PlaybackProgressUpdater(PlayerActivity playerActivity) {
        activity = playerActivity;
    }
    
    @Override
    public void run() {
        if (activity.player.isPlaying()) {
            SeekBar progress = (SeekBar) activity.findViewById(R.id.player_position);
            activity.position = activity.player.getCurrentPosition();
            progress.setProgress(activity.position);
            activity.handler.postDelayed(activity.progressUpdater, activity.updateInterval);
        }
    }


}
