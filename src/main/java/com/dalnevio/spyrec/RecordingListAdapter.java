/*
 * Binds an array of recording entries to list rows, showing each entry's name and formatted size.
 * A recycled row view is reused when the list offers one; otherwise a new row is inflated from
 * record_item.
 */
package com.dalnevio.spyrec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalnevio.spyrec.file.FileInfo;

public class RecordingListAdapter extends ArrayAdapter {

    int layoutResource;
    Context context;
    FileInfo[] recordings;

    public RecordingListAdapter(Context context, int layoutResource, FileInfo[] recordings) {
        super(context, layoutResource, recordings);
        this.layoutResource = layoutResource;
        this.context = context;
        this.recordings = recordings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A null convertView means no recycled row is available.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.record_item, null);
        }
        FileInfo item = recordings[position];
        // A null entry leaves the row untouched, so a reused row keeps its previous text and tag.
        if (item != null) {
            TextView name = (TextView)itemView.findViewById(R.id.record_item_name);
            TextView length = (TextView)itemView.findViewById(R.id.record_item_length);
            name.setText(item.name);
            length.setText(item.formatSize());
            // The row's tag holds its FileInfo.
            itemView.setTag(item);
        }
        return itemView;
    }


}
