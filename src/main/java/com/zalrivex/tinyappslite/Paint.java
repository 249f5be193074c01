/*
 * Runs a floating drawing window through the StandOut window library, inflating a layout that
 * holds a PaintView canvas under a top bar. Every user action starts from the top bar's menu
 * popup: save, open, color, undo, clear and minimize each dismiss the popup and call into
 * PaintView or the window. Save and open swap the canvas and top bar out for a page built in code,
 * and each way of leaving that page puts both back at index 0. The last saved or opened file name
 * is kept on the window object so the save page can prefill it, and the window size survives
 * restarts through shared preferences.
 */
package com.zalrivex.tinyappslite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Paint extends StandOutWindow {

	@Override
	public String getAppName() {
		return "Tiny Paint";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.paint;
	}

	@Override
	public Intent getHiddenNotificationIntent(int id) {
		// Tapping the notification of a hidden window sends a show intent for the same id, which
		// restores that window.
		return StandOutWindow.getShowIntent(getApplicationContext(), getThisClass(), id);
	}

	@Override
	public String getHiddenNotificationMessage(int id) {
		return "click to restore";
	}

	@Override
	public Animation getShowAnimation(int id) {
		return AnimationUtils.loadAnimation(this, R.anim.anim_slidein);
	}

	@Override
	public Animation getCloseAnimation(int id) {
		return AnimationUtils.loadAnimation(this, R.anim.anim_slideout);
	}

	@Override
	public int getFlags(int id) {
		// Adds several flags to the library defaults: the focus highlight is turned off, the
		// window is kept within the screen edges, hiding is allowed, and the window can be moved
		// by dragging its body.
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "click to close all windows";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// The persistent notification closes every Paint window at once rather than a single id.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(),Paint.class);
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass() {
		return getClass();

	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout straight into the library's frame, where
		// onShow later looks up its views by id.
		inflater.inflate(R.layout.paint, frame, true);
	}

	@Override
	public boolean onShow(final int id, Window window) {
		// The listeners below capture these views as finals, so every handler acts on this
		// window's own canvas and bars.
		final FrameLayout frame = (FrameLayout) window
				.findViewById(R.id.content);
		
		final LinearLayout main = (LinearLayout) window.findViewById(R.id.paint_main);
		final LinearLayout paint_topbar = (LinearLayout) window.findViewById(R.id.paint_topbar);
		final RelativeLayout paint_body = (RelativeLayout) window.findViewById(R.id.paint_body);
		final PaintView paintview = (PaintView) window.findViewById(R.id.paint_canvas);
		
		ImageView close = (ImageView) frame.findViewById(R.id.paint_close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close(id);

			}
		});

		final ImageView more = (ImageView) frame.findViewById(R.id.paint_more);
		more.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				LayoutInflater inflater = (LayoutInflater) getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				// The menu is inflated with a null parent because it lives in its own PopupWindow.
				// Passing true makes the popup focusable so it takes touches.
				View popupView = inflater.inflate(R.layout.paint_menu, null);
				final PopupWindow popupWindow = new PopupWindow(popupView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				
				//Save
				LinearLayout save = (LinearLayout) popupView.findViewById(R.id.paint_save);
				save.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The save page is rebuilt on each tap. It replaces the canvas inside
						// paint_body until a save succeeds or cancel is pressed.
						final LinearLayout savepage = new LinearLayout(getApplicationContext());
						savepage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						savepage.setOrientation(LinearLayout.VERTICAL);
						final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						
						final EditText filename = new EditText(getApplicationContext());
						// Prefills the last name used in this window, so saving the same drawing
						// again only needs the overwrite box ticked.
						filename.setText(getWindow(id).notes_filename);
						filename.setBackgroundResource(R.drawable.bg_input);
						filename.setTextColor(Color.parseColor("#FFFFFF"));
						filename.setTextSize(14);
						filename.setHintTextColor(Color.parseColor("#70CCCCCC"));
						filename.setHint("filename...");
						filename.setLayoutParams(params);
						
						final CheckBox checkbox = new CheckBox(getApplicationContext());
						checkbox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						checkbox.setText("overwrite existing file");
						checkbox.setTextSize(14);
						checkbox.setTextColor(Color.parseColor("#90CCCCCC"));
						checkbox.setSingleLine();
						// The box starts unchecked, so overwriting an existing file always needs
						// an explicit tap.
						checkbox.setSelected(false);
						checkbox.setGravity(Gravity.CENTER_VERTICAL);
						
						LinearLayout buttonbar = new LinearLayout(getApplicationContext());
						buttonbar.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						buttonbar.setLayoutParams(params2);
						
						Button save = new Button(getApplicationContext());
						save.setBackgroundResource(R.layout.bg_button);
						// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the
						// weight of 1 on both buttons is honored and splits the bar evenly.
						save.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1));
						save.setText("save");
						save.setTextColor(Color.WHITE);
						save.setTextSize(12);
						save.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A new name is saved directly. An existing name is deleted and
								// rewritten only when overwrite is ticked; otherwise a toast asks
								// for another name and the page stays open for a retry. Names are
								// typed without an extension, because PaintView appends .png.
								if (paintview.doesExist(filename.getText().toString())==false) {
									paintview.save(filename.getText().toString());
									// Restoring takes three steps: the page leaves paint_body, the
									// canvas returns as its first child, and the top bar returns
									// as the first child of main.
									paint_body.removeView(savepage);
									paint_body.addView(paintview, 0);
									main.addView(paint_topbar, 0);
									// The name is remembered only on these two paths, so a name
									// rejected with the toast does not replace the prefill.
									getWindow(id).notes_filename = filename.getText().toString();
								} else {
								if (checkbox.isChecked()) {
									// The old file is deleted first because PaintView.save will
									// not write over an existing file.
									paintview.delete(filename.getText().toString());
									paintview.save(filename.getText().toString());
									paint_body.removeView(savepage);
									paint_body.addView(paintview, 0);
									main.addView(paint_topbar, 0);
									getWindow(id).notes_filename = filename.getText().toString();
								} else {
								Toast.makeText(getApplicationContext(), "Choose another filename", Toast.LENGTH_LONG).show();
								} } 
							}
						});
						
						Button cancel = new Button(getApplicationContext());
						cancel.setBackgroundResource(R.layout.bg_button);
						cancel.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1));
						cancel.setText("cancel");
						cancel.setTextColor(Color.WHITE);
						cancel.setTextSize(12);
						cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Cancel leaves the file and the remembered name untouched and
								// only swaps the canvas back.
								paint_body.removeView(savepage);
								paint_body.addView(paintview, 0);
								main.addView(paint_topbar, 0);
							}
						});
						
						//addviews
						buttonbar.addView(save);
						buttonbar.addView(cancel);
						savepage.addView(filename);
						savepage.addView(checkbox);
						savepage.addView(buttonbar);
						main.removeView(paint_topbar);
						// The canvas is detached rather than cleared, so it keeps its points and
						// comes back unchanged.
						paint_body.removeView(paintview);
						paint_body.addView(savepage, 0);
						
						popupWindow.dismiss();
					}
				});
				
				//Open
				LinearLayout open = (LinearLayout) popupView.findViewById(R.id.paint_open);
				open.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The open page is rebuilt on each tap, so newly saved files appear in the
						// list.
						final LinearLayout openpage = new LinearLayout(getApplicationContext());
						openpage.setOrientation(LinearLayout.VERTICAL);
						openpage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						final ListView listview = new ListView(getApplicationContext());
						listview.setCacheColorHint(Color.TRANSPARENT);
						listview.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1));
						
						String state = Environment.getExternalStorageState();
						// If external storage is not mounted, no list is built and the page shows
						// only the cancel button.
						if (state.equals(Environment.MEDIA_MOUNTED)) { 
						File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Paint");
						if (file.exists()==false) {
							// Creating the folder here lets the listing work on first use, before
							// anything has been saved.
							file.mkdirs();
						}
						
						File[] filelist = file.listFiles();
						// listFiles can still return null on an I/O error. In that case the list
						// gets no adapter and stays empty.
						if (filelist != null) {
						ArrayList<String> stringFileList = new ArrayList<String>();

					        for(int i = 0; i < filelist.length; i++) {
					            String dateiname = filelist[i].getName();
					            stringFileList.add(dateiname);
					        }
					    
					        // Case-insensitive order puts, for example, "b.png" between "A.png"
					        // and "C.png" rather than after both.
					        Collections.sort(stringFileList, String.CASE_INSENSITIVE_ORDER);
						
							CustomPaintAdapter adapter = new CustomPaintAdapter(
									getApplicationContext(), stringFileList);
							listview.setAdapter(adapter);
						listview.setOnItemClickListener(new OnItemClickListener() {

	        				public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
	        					   						
	        					// The list item is only the bare file name, so the folder path is
	        					// prefixed again to give load a full path.
	        					String itemPath = Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Paint/" + listview.getItemAtPosition(myItemInt).toString();
	        					paintview.load(itemPath);
	        					paint_body.removeView(openpage);
								paint_body.addView(paintview, 0);
								main.addView(paint_topbar, 0);
								// Stripping ".png" turns "sketch.png" into "sketch", which the
								// save page prefills and save turns back into sketch.png. replace
								// removes every occurrence of that text, not only the suffix.
								getWindow(id).notes_filename = listview.getItemAtPosition(myItemInt).toString().replace(".png", "");
    	        	        }            
	        	        });
						
						listview.setOnItemLongClickListener(new OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> adapterview, View view,
									int position, long rowId) {
								// A long press offers delete and share for the pressed file
								// through a small popup shown under that row.
								final String itemPath = Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Paint/" + listview.getItemAtPosition(position).toString();
								final File clickedFile = new File(itemPath);
								
								LayoutInflater inflater = (LayoutInflater) getBaseContext()
										.getSystemService(LAYOUT_INFLATER_SERVICE);
								// Reuses the recorder's confirm layout; its recorder_delete and
								// recorder_share rows are wired below.
								View popupView = inflater.inflate(R.layout.recorder_confirm_delete, null);
								final PopupWindow popupWindow = new PopupWindow(popupView,
										LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
										true);
								LinearLayout delete = (LinearLayout) popupView.findViewById(R.id.recorder_delete);
								delete.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// After a delete, the page closes instead of refreshing,
										// so reopening it lists the remaining files.
										clickedFile.delete();
										Toast.makeText(getApplicationContext(), "file deleted", Toast.LENGTH_LONG).show();
										popupWindow.dismiss();
										paint_body.removeView(openpage);
										paint_body.addView(paintview, 0);
										main.addView(paint_topbar, 0);
									}
								});
								LinearLayout share = (LinearLayout) popupView.findViewById(R.id.recorder_share);
								share.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent shareintent = new Intent(Intent.ACTION_SEND);
										// Both this intent and the chooser carry
										// FLAG_ACTIVITY_NEW_TASK, which Android requires when an
										// activity is started from a context that is not an
										// activity, as this window service is.
										shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										shareintent.setType("file/*");
										shareintent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+ clickedFile.getAbsolutePath()));
										Intent i = Intent.createChooser(shareintent, "Send file:");
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										popupWindow.dismiss();
									}
								});
								
								Drawable background = getResources().getDrawable(R.drawable.background);
								popupWindow.setBackgroundDrawable(background);
                                popupWindow.showAsDropDown(view, 0, 0);
                                
								// Returning true consumes the long press, so the item click does
								// not also load the file.
								return true;
							}
						}); } }
						// This cancel button is added even when storage is unmounted or the folder
						// cannot be listed, so the page can always be left.
						Button cancel = new Button(getApplicationContext());
						cancel.setBackgroundResource(R.layout.bg_button);
						cancel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						cancel.setText("cancel");
						cancel.setTextColor(Color.WHITE);
						cancel.setTextSize(12);
						cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								paint_body.removeView(openpage);
								paint_body.addView(paintview, 0);
								main.addView(paint_topbar, 0);
							}
						});
						
						openpage.addView(listview);
						openpage.addView(cancel);
						
						// The canvas and the top bar sit in different parents, so removing them in
						// the opposite order from the save page gives the same result.
						paint_body.removeView(paintview);
						main.removeView(paint_topbar);
						paint_body.addView(openpage, 0);
						
						popupWindow.dismiss();
						
					}
				});
				
				//Color
				LinearLayout color = (LinearLayout) popupView.findViewById(R.id.paint_color);
				color.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The menu is dismissed first. The popupWindow declared below shadows it,
						// so the code after that line only sees the color popup.
						popupWindow.dismiss();
						
						LayoutInflater inflater = (LayoutInflater) getBaseContext()
								.getSystemService(LAYOUT_INFLATER_SERVICE);
						View popupView = inflater.inflate(R.layout.paint_colorpick, null);
						
						// The color popup is a fixed 200 by 200 pixels and is anchored below the
						// menu button.
						final PopupWindow popupWindow = new PopupWindow(popupView,
								200, 200,true);
						
						GridView colorgrid = (GridView) popupView.findViewById(R.id.paint_colorgrid);
						colorgrid.setBackgroundColor(Color.TRANSPARENT);
						
						// Forty colors in ten rows of four, flattened row by row. Grid position p
						// therefore maps to colors[p / 4][p % 4]; for example, position 5 gives
						// "#AC2B16".
						String[][] colors = {
								{"FFFFFF", "FF0000", "00FF00", "0000FF"},
								{"822111", "AC2B16", "CC3A21", "E66550"},
								{"A46A21", "CF8933", "EAA041", "FFBC6B" },
								{"AA8831", "D5AE49", "F2C960", "FCDA83" },
								{"076239", "0B804B", "149E60", "44B984" },
								{"1A764D", "2A9C68", "3DC789", "68DFA9" },
								{"1C4587", "285BAC", "3C78D8", "6D9EEB" },
								{"41236D", "653E9B", "8E63CE", "B694E8" },
								{"83334C", "B65775", "E07798", "F7A7C0" },
								{"000000", "434343", "666666", "999999" }, };
						
						final ArrayList<String> colorlist = new ArrayList<String>();
						
						for(int i = 0; i < colors.length; i++) {
							for(int j = 0; j < colors[i].length; j++) {
	    					// Each entry gets a leading "#" so that Color.parseColor in PaintView
	    					// accepts it.
	    					colorlist.add("#"+colors[i][j]);} }
		
						ColorgridAdapter adapter = new ColorgridAdapter(
								getApplicationContext(), colorlist);
							colorgrid.setAdapter(adapter);
						
						colorgrid.setOnItemClickListener(new OnItemClickListener() {

    	    	               public void onItemClick(AdapterView<?> parent, View  v, int position, long id) {
    	    	                   
    	    	            	   // changeColor also stores the color as the default, so the next
    	    	            	   // canvas starts with it. Strokes already drawn keep their own
    	    	            	   // colors.
    	    	            	   paintview.changeColor(colorlist.get(position));
    	    	            	   popupWindow.dismiss();
    	    	               }            
    	    	       });
						
						Drawable background = getResources().getDrawable(R.drawable.background);
						popupWindow.setBackgroundDrawable(background);
                        popupWindow.showAsDropDown(more, 0, 0);
					}
				});
				
				//Undo
				LinearLayout undo = (LinearLayout) popupView.findViewById(R.id.paint_undo);
				undo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Undo and clear change only PaintView's in-memory points; files on disk
						// are untouched.
						paintview.undo();
						popupWindow.dismiss();
					}
				});
				
				//Clear
				LinearLayout clear = (LinearLayout) popupView.findViewById(R.id.paint_clear);
				clear.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clearing removes strokes and any loaded picture from the display. The
						// remembered file name is kept, so the next save still prefills it.
						paintview.putze();
						popupWindow.dismiss();
					}
				});
				
				//minimize
				LinearLayout minimize = (LinearLayout) popupView.findViewById(R.id.paint_minimize);
				minimize.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						// The window can be brought back from the hidden notification through the
						// intent built in getHiddenNotificationIntent.
						hide(id);
					}
				});
				
				// A background drawable is set so the focusable popup can be dismissed by touching
				// outside it.
				Drawable background = getResources().getDrawable(R.drawable.background);
				popupWindow.setBackgroundDrawable(background);
                popupWindow.showAsDropDown(more);
			}
		});

		// Returning false lets the library go on showing the window.
		return false;
	}

	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) {
		// Saving only on ACTION_UP writes the size once per resize gesture rather than on every
		// move.
		if (event.getAction() == MotionEvent.ACTION_UP ) {
			SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);
			Editor editor = prefs.edit();
			// Sizes are taken from the window's layout params in pixels, and getParams reads them
			// back.
			editor.putInt("paint_width", window.getLayoutParams().width);
			editor.putInt("paint_height", window.getLayoutParams().height);
			editor.commit();
		}
	}
	
	@Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
    	SharedPreferences prefs = getSharedPreferences("prefs",MODE_PRIVATE);
    	// With no stored size, the window opens at 300 by 300. The trailing 200, 200 are the
    	// minimum width and height for resizing.
    	int width = prefs.getInt("paint_width", 300);
    	int height = prefs.getInt("paint_height", 300);
            return new StandOutLayoutParams(id, width, height, 
                    Integer.MIN_VALUE, Integer.MIN_VALUE,
                    200, 200);
    }
}
