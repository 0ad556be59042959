package com.dalnevio.spyrec;

import android.view.View;

/**
 * Clicking this opens the delete confirmation.
 */
class PlayerControlClickListener implements View.OnClickListener {
    
    final PlayerActivity activity;

    PlayerControlClickListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.confirmDelete();
    }


}
