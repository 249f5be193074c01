/*
 * Lists note file names and shows, for each row, the name and the last-modified time of the
 * matching file in the "Tiny Apps/Tiny Notes" folder of external storage. The constructor hands
 * the caller's list to ArrayAdapter and keeps the same reference, which getView reads by position.
 */
package com.zalrivex.tinyappslite;

import android.annotation.SuppressLint;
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

public class CustomNoteAdapter extends ArrayAdapter<String> {
	Context									context;
	/**
	 * getView reads row names from this list by index.
	 */
	ArrayList								notenames;
	@SuppressWarnings("unchecked")
	@SuppressLint("SdCardPath")
	public CustomNoteAdapter(Context context, ArrayList pNoteNames) {
		super(context, R.layout.notes_listitem, pNoteNames);
		this.context = context;
		this.notenames = pNoteNames;
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View rowView = inflater.inflate(R.layout.notes_listitem, parent, false);
		        
				TextView name = (TextView) rowView.findViewById(R.id.notes_name);
				TextView lastedit = (TextView) rowView.findViewById(R.id.notes_lastedit);
				// The path is rebuilt from the stored name on every call. If the file is missing,
				// File.lastModified() returns 0, so the row shows the epoch in GMT.
				File note = new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Notes/" + notenames.get(position).toString());
				Date lastModDate = new Date(note.lastModified());
				String lastModDateString =  "" + lastModDate.toGMTString();
				lastedit.setText(lastModDateString);
				name.setText(notenames.get(position).toString());
		        return rowView;

		    }
	
	
	}
