package com.dalnevio.spyrec;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

/**
 * Renames the recording just stopped to the typed name, keeping its extension. An unchanged name
 * leaves the file as it is.
 */
class RenameClickListener implements DialogInterface.OnClickListener {

    final RecorderActivity activity;
    final EditText input;

    RenameClickListener(RecorderActivity recorderActivity, EditText input) {
        activity = recorderActivity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = input.getText().toString();
        if (!newName.equals(activity.recordingName)) {
            File file = new File(activity.service.getFilePath());
            file.renameTo(new File(file.getParentFile(), newName + StorageUtils.getExtension(file.getName())));
            activity.recordingName = newName;
        }
    }


}
