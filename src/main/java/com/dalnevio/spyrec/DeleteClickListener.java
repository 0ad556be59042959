package com.dalnevio.spyrec;

import android.view.View;

/**
 * Clicking this opens the delete confirmation.
 */
class DeleteClickListener implements View.OnClickListener {
    
    final PlayerActivity activity;

    DeleteClickListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.confirmDelete();
    }


}
