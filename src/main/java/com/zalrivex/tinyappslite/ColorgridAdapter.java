/*
 * Fills each cell of a colour grid by inflating the grid-item layout and painting its preview view
 * with the colour string at that position. The adapter keeps its own reference to the list it
 * hands to ArrayAdapter, so both read the same entries.
 */
package com.zalrivex.tinyappslite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Grid adapter for the paint colour picker. Each cell shows one colour string such as "#AC2B16".
 */
public class ColorgridAdapter extends ArrayAdapter<String> {
	Context									context;
	ArrayList<String>						colors;
	public ColorgridAdapter(Context context, ArrayList<String> pColors) {
		super(context, R.layout.paint_colorpick_griditem, pColors);
		this.context = context;
		this.colors = pColors;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View cellView = inflater.inflate(R.layout.paint_colorpick_griditem, parent, false);
		        
				View preview = cellView.findViewById(R.id.paint_grid_color_preview);
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so every entry must be a colour string such as "#AC2B16" or a name it knows.
				preview.setBackgroundColor(Color.parseColor(colors.get(position)));
		        return cellView;

		    }
}
