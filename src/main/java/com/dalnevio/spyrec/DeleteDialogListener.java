/*
 * Handles the delete confirmation dialog. Only the positive button acts: it stops playback,
 * deletes the selected recording and refreshes the list.
 */
package com.dalnevio.spyrec;

import android.content.DialogInterface;

class DeleteDialogListener implements DialogInterface.OnClickListener {

    final PlayerActivity activity;

    DeleteDialogListener( PlayerActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // With no recording selected, nothing happens. Playback always stops before the
                // file is deleted.
                if (activity.selected != null) {
                    activity.stopPlayback();
                    activity.deleteRecording(activity.selected);
                    activity.refreshList();
                }
                break;
        }
    }


}
