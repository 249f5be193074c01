/*
 * Lists painting file names and shows, for each row, the name and the last-modified time of the
 * matching file in the "Tiny Apps/Tiny Paint" folder of external storage. The constructor hands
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

public class CustomPaintAdapter extends ArrayAdapter<String> {
	Context									context;
	/**
	 * getView reads row names from this list by index.
	 */
	ArrayList								paintnames;


	
	@SuppressWarnings("unchecked")
	@SuppressLint("SdCardPath")
	public CustomPaintAdapter(Context context, ArrayList pPaintNames) {
		super(context, R.layout.notes_listitem, pPaintNames);
		this.context = context;
		this.paintnames = pPaintNames;
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View rowView = inflater.inflate(R.layout.notes_listitem, parent, false);
		        
				TextView name = (TextView) rowView.findViewById(R.id.notes_name);
				TextView lastedit = (TextView) rowView.findViewById(R.id.notes_lastedit);
				// The path is rebuilt from the stored name on every call. If the file is missing,
				// File.lastModified() returns 0, so the row shows the epoch in GMT.
				File painting = new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Paint/" + paintnames.get(position).toString());
				Date lastModDate = new Date(painting.lastModified());
				String lastModDateString =  "" + lastModDate.toGMTString();
				lastedit.setText(lastModDateString);
				name.setText(paintnames.get(position).toString());
		        return rowView;

		    }
	
	
	}
