/*
 * Closes the player screen by finishing its activity on each click.
 */
package com.dalnevio.spyrec;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    
    final PlayerActivity activity;

    CloseClickListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finish();
    }


}
