/*
 * Asks the recorder activity to show its dialog with id 1 on each click.
 */
package com.dalnevio.spyrec;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {

    final RecorderActivity activity;

    ShowDialogClickListener(RecorderActivity recorderActivity) {
        activity = recorderActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(1);
    }


}
