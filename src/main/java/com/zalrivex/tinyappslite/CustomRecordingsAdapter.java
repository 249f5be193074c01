/*
 * Lists recording file names and shows, for each row, the name and the last-modified time of the
 * matching file in the "Tiny Apps/Tiny Recorder" folder of external storage. The constructor hands
 * the caller's list to ArrayAdapter and keeps the same reference, which getView reads by position.
 */
package com.zalrivex.tinyappslite;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;

public class CustomRecordingsAdapter extends ArrayAdapter<String> {
	Context									context;
	ArrayList								recordingnames;
	@SuppressWarnings("unchecked")
	public CustomRecordingsAdapter(Context context, ArrayList pRecordingNames) {
		// getView builds every row itself from recordings_listitem, so the layout given to the
		// superclass here is not used for the rows.
		super(context, R.layout.notes_listitem, pRecordingNames);
		this.context = context;
		this.recordingnames = pRecordingNames;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View rowView = inflater.inflate(R.layout.recordings_listitem, parent, false);
		        
				TextView name = (TextView) rowView.findViewById(R.id.recordings_name);
				TextView lastedit = (TextView) rowView.findViewById(R.id.recorder_lastedit);
				// If the file is missing, lastModified() returns 0, so the row shows the epoch in
				// GMT.
				File recording = new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Recorder/" + recordingnames.get(position).toString());
				Date lastModDate = new Date(recording.lastModified());
				String lastModDateString =  "" + lastModDate.toGMTString();
				lastedit.setText(lastModDateString);
				name.setText(recordingnames.get(position).toString());
		        return rowView;

		    }
	
	
}
