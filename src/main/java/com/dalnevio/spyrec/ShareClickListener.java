package com.dalnevio.spyrec;

import android.view.View;

/**
 * Shares the selected recording. Does nothing until a list item is chosen.
 */
class ShareClickListener implements View.OnClickListener {
    
    final PlayerActivity activity;

    ShareClickListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.selected != null) {
            activity.shareRecording(activity.selected);
        }
    }


}
