/*
 * Renames a recording to the text typed in the dialog, keeping the file in the same folder and
 * appending the given extension, then refreshes the player list. Nothing happens when the text
 * equals the original name.
 */
package com.dalnevio.spyrec;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dalnevio.spyrec.file.FileInfo;

import java.io.File;

class RenameDialogListener implements DialogInterface.OnClickListener {

    final EditText editText;
    final String originalName;
    final PlayerActivity activity;
    final FileInfo recording;
    final String extension;

    RenameDialogListener(PlayerActivity activity, EditText editText, String originalName, FileInfo recording, String extension) {
        this.activity = activity;
        this.editText = editText;
        this.originalName = originalName;
        this.recording = recording;
        this.extension = extension;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = editText.getText().toString();
        if (!newName.equals(originalName)) {
            // Each listed character becomes '#', so "a/b:c" becomes "a#b#c" before the extension
            // is added.
            char[] separators = "|\\?*<\":>+[]/'\n".toCharArray();
            for (char separator : separators) {
                newName = newName.replace(separator, '#');
            }

            File file = new File(recording.path);
            // The folder is the path up to the last occurrence of the name: path "/x/a.wav" with
            // name "a.wav" gives "/x/".
            String path = recording.path.substring(0, recording.path.lastIndexOf(recording.name));

            file.renameTo(new File(path, newName + extension));
            activity.refreshList();
        }
    }


}
