/*
 * On a list tap, makes the tapped recording the selected one, shows its name in the player and
 * starts playing it.
 */
package com.dalnevio.spyrec;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnevio.spyrec.file.FileInfo;

class RecordingItemClickListener implements AdapterView.OnItemClickListener {
    
    final PlayerActivity activity;
    
    RecordingItemClickListener(PlayerActivity playerActivity) {
        activity = playerActivity;
    }
    
    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        // The delete dialog acts on selected, so after a tap it removes the last tapped recording.
        activity.selected = (FileInfo)adapter.getItemAtPosition(position);
        ((TextView)activity.findViewById(R.id.player_filename)).setText(activity.selected.name);
        activity.playRecording(activity.selected);
    }


}
