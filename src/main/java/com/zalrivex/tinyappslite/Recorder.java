/*
 * Runs a floating window as a StandOutWindow service that records microphone audio into 3GP files
 * in a folder on external storage. The window also lists that folder's files, plays one when it is
 * tapped, and offers delete or share when one is long-pressed. onShow wires all views, and the
 * start button toggles between starting and stopping a MediaRecorder. The recording flag is the
 * state shared by that button and onClose, which releases the recorder and player when the window
 * closes. updateListView rebuilds the list from the folder on show, after each stop and after each
 * delete. The window size is saved when a resize gesture ends and read back by getParams for the
 * next window.
 */
package com.zalrivex.tinyappslite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Recorder extends StandOutWindow {
	
	@Override
	public String getAppName() { return "Tiny Recorder"; }

	@Override
	public int getAppIcon() { return R.drawable.recorder; }
	
	@Override
	public Intent getHiddenNotificationIntent(int id){
		// Tapping the hidden-window notification sends a show intent for the same id, which brings
		// the hidden window back.
		return StandOutWindow.getShowIntent(getApplicationContext(), getThisClass(), id);
	}
	
	@Override
	public String getHiddenNotificationMessage(int id){ return "click to restore"; }
	
	@Override
	public Animation getShowAnimation(int id){ return AnimationUtils.loadAnimation(this, R.anim.anim_slidein); }
	
	@Override
	public Animation getCloseAnimation(int id){ return AnimationUtils.loadAnimation(this, R.anim.anim_slideout); }
	
	@Override
	public int getFlags(int id) {
		// Adds to the base flags: no focus indicator, limits at the screen edges, hiding (used by
		// the minimize menu entry) and moving the window by dragging its body.
		return super.getFlags(id) 
	    		| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
	    		| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
	    		| StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
	    		| StandOutFlags.FLAG_BODY_MOVE_ENABLE;
	}
	
	@Override
	public String getPersistentNotificationMessage(int id){ return "click to close all windows"; }
	
	@Override
	public Intent getPersistentNotificationIntent(int id){
		// The close-all intent names the Recorder class, so it closes every Recorder window at
		// once.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), Recorder.class);
	}
	
	@Override
	public boolean onClose(int id, Window window){
		if(recording==true){//Wenn es stoppt, während eine Aufnahme aktiv ist
			try {
				recorder.stop();
			} catch (RuntimeException e) {// no audio captured yet
				e.printStackTrace();
			}
			// Release runs whether or not stop succeeded, and the flag is cleared so the recorder
			// is not touched again.
			recorder.release();
			recording=false;
		}
		// A player exists only after a list item has been tapped at least once.
		if(mp!=null){
			mp.stop();
			mp.release();
		}
		// After recorder and player are freed, the service stops itself so nothing keeps running
		// once the window is gone.
		stopService(new Intent(getApplicationContext(), Recorder.class));
		return false;
	}
	
	/**
	 * True from a successful start() until stop; the start button and onClose both branch on it.
	 */
	boolean recording=false;
	/**
	 * A new recorder is made for each start; it is released on stop, on a failed prepare or start,
	 * and on close.
	 */
	MediaRecorder recorder;
	/**
	 * Player for tapped recordings; each tap releases the previous one and creates a new one, so
	 * only one plays at a time.
	 */
	MediaPlayer mp;
	
	@Override
	public Class<? extends StandOutWindow> getThisClass(){
		return this.getClass();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onShow(int id, Window window) {
		final FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);
		final LinearLayout mainLayout = (LinearLayout) window.findViewById(R.id.recorder_main);
		final LinearLayout subLayout = (LinearLayout) window.findViewById(R.id.recorder_submain);
		final RelativeLayout bodyLayout = (RelativeLayout) window.findViewById(R.id.recorder_body);
		final LinearLayout topBarLayout = (LinearLayout) window.findViewById(R.id.recorder_topbar);
		
		final ImageView close = (ImageView) frame.findViewById(R.id.recorder_close);
		close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               close(id);
            }
        });
		
		final ProgressBar spinner = (ProgressBar) frame.findViewById(R.id.recorder_spinner);
		
		// The empty-list text is built in code on each show, in a light gray with partial
		// transparency.
		TextView empty=new TextView(getApplicationContext());
		empty.setTextColor(Color.parseColor("#90CCCCCC"));
		empty.setTextSize(12);
		empty.setText("no recordings yet");
		// The weight of 1 lets the text take the space the list would fill inside subLayout.
		empty.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 1));
	
		final ListView listview = (ListView) frame.findViewById(R.id.recorder_listview);
		// A transparent cache hint keeps the list from drawing a solid background while it scrolls
		// over the window background.
		listview.setCacheColorHint(Color.TRANSPARENT);
		// The text shows in place of the list while it is empty; a restore replaces the old one.
		subLayout.removeView(listview.getEmptyView());
		subLayout.addView(empty);
		listview.setEmptyView(empty);
		updateListView(listview);
		
		final ImageView more = (ImageView) frame.findViewById(R.id.recorder_more);
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater menu_inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View menuView = menu_inflater.inflate(R.layout.recorder_menu, null);
				// The popup is focusable, so it takes touches; the background set below lets a
				// touch outside dismiss it.
				final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		       		
				LinearLayout deleteall = (LinearLayout) menuView.findViewById(R.id.recorder_deleteall);
					deleteall.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	popupWindow.dismiss();
			            	// The popup is dismissed first, then close(id) runs the same teardown
			            	// as the close icon, through onClose.
			            	close(id);
			            }
			        });
					
				LinearLayout minimize = (LinearLayout) menuView.findViewById(R.id.recorder_minimize);
					minimize.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	popupWindow.dismiss();
			            	// Hiding works because the hide flag is set in getFlags; the hidden
			            	// notification restores the window.
			            	hide(id);
			            }
			        });
					
				Drawable background = getResources().getDrawable(R.drawable.background);
			    popupWindow.setBackgroundDrawable(background);
					
				popupWindow.showAsDropDown(more);
			}
		});
		
		final EditText filename = (EditText) frame.findViewById(R.id.recorder_filename);
			filename.setHint("filename...");
			filename.setHintTextColor(Color.parseColor("#70CCCCCC"));
		
		
		final ImageView clearfilename = (ImageView) frame.findViewById(R.id.recorder_clearfilename);
			clearfilename.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	filename.setText("");
                }
            });
			
			
		final Button start_button = (Button) frame.findViewById(R.id.recorder_start);	
	    
	    start_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(recording==false){//START
					// mkdirs also creates the missing parent folder, so a first recording works on
					// an empty card.
					File folder=new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Recorder");
		    		if(!folder.exists()){
		    			folder.mkdirs();
				    }
		    		
		    		if(filename.getText().toString().length()==0){//Wenn Dateiname das Feld leer ist, dann wird der Aufnahmename nach dem Datum gespeichert
		    			Calendar c = Calendar.getInstance();
                		int hours = c.get(Calendar.HOUR_OF_DAY);
                		int minutes = c.get(Calendar.MINUTE);
                		int seconds = c.get(Calendar.SECOND);
		    			int day = c.get(Calendar.DAY_OF_MONTH);
		    			int month = 1 + c.get(Calendar.MONTH);
		    			int year = c.get(Calendar.YEAR);
		    			// Example: day 5, Calendar.MONTH 2 (which becomes 3) and time 9:07:03 give
		    			// "5-3-<year>_9-7-3", with no zero padding. Writing it into the field
		    			// matters, because the stop branch rebuilds the file path from this field.
		    			String datum= day+"-"+month+"-"+year+"_"+hours+"-"+minutes+"-"+seconds;
		    			filename.setText(datum);
		    		}
		    		
		    		String filetitle=Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tiny Apps/Tiny Recorder/" + filename.getText().toString() +".3gp";
		            File newfiletitle=new File(filetitle);
		            // An existing file is never overwritten; the user has to pick another name and
		            // press start again.
		            if(newfiletitle.exists()){
		            	Toast.makeText(getApplicationContext(), "Choose another filename!", Toast.LENGTH_LONG).show();
		            }else{
		            	// MediaRecorder needs this order: the audio source before the output
		            	// format, and the output file and encoder after the format and before
		            	// prepare. Any other order throws IllegalStateException.
		            	recorder = new MediaRecorder();
	                	recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	                	recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	                	recorder.setOutputFile(filetitle);
	                	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	                	// On failure, for example a busy microphone, the exception is only logged,
	                	// the recorder is released and the UI stays in its start state.
	                	try {
		                    recorder.prepare();
		                    recorder.start();
		                    // The flag is set only after start returns, so a failed start leaves
		                    // the button in start mode.
		                    recording=true;
		                    
		                    start_button.setText("stop");
		                    // The filename field is locked so that the stop branch builds the same
		                    // path that was recorded to.
		                    filename.setEnabled(false);
		                    // The list is disabled while recording, so no playback or delete can
		                    // start during a recording.
		                    listview.setEnabled(false);
		                    spinner.setVisibility(View.VISIBLE);
		                    clearfilename.setVisibility(View.INVISIBLE);
		                    
	                	} catch (RuntimeException | IOException e) {
		                    e.printStackTrace();
		                    recorder.release();
	                	} 	
		            }
            	}else{//STOP
            		// stop() finalizes the 3gp file and release() frees the microphone. The list
            		// is then reloaded so the new file shows. A stop before any audio was
            		// captured throws and leaves no valid file, which is deleted.
            		try {
            			recorder.stop();
            			Toast.makeText(getApplicationContext(), "Recording successful!", Toast.LENGTH_LONG).show();
            		} catch (RuntimeException e) {
            			// The path is rebuilt from the locked filename field, so it names the file
            			// this recording created.
            			new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tiny Apps/Tiny Recorder/" + filename.getText().toString() + ".3gp").delete();
            			Toast.makeText(getApplicationContext(), "Recording failed!", Toast.LENGTH_LONG).show();
            		}
            		recorder.release();
            		recording=false;
            		
                	
            		start_button.setText("start");
            		filename.setEnabled(true);
                	listview.setEnabled(true);
                	// Reloading after the stop makes the new file appear in the list.
                	updateListView(listview);
                	spinner.setVisibility(View.GONE);
                    clearfilename.setVisibility(View.VISIBLE);
            	}
            }
		});
        
		return false;
	}
	
	public void updateListView(final ListView listview){
		// The list is only rebuilt when external storage is mounted; otherwise the current adapter
		// and listeners stay as they were.
		if (Environment.getExternalStorageState().equals(
		        Environment.MEDIA_MOUNTED)) {
		    File file= new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Recorder");
		    if(!file.exists()){
		    	file.mkdirs();
		    }
		    // listFiles returns null when the folder cannot be read, and then nothing in the list
		    // changes.
		    File[] filelist = file.listFiles();
		    final ArrayList<String> stringFileList = new ArrayList<String>();
		    if(filelist!=null){
				for (int i = 0; i < filelist.length; i++) {
					String dateiname=filelist[i].getName();
		    		stringFileList.add(dateiname);
		    	}
		    // Case-insensitive order, so "b.3gp" and "A.3gp" sort as "A.3gp", "b.3gp". Every file
		    // in the folder is listed, not only 3gp files.
		    Collections.sort(stringFileList, String.CASE_INSENSITIVE_ORDER);
		    // Each call sets a new adapter and registers both listeners again, which replaces the
		    // previous ones.
		    CustomRecordingsAdapter adapter = new CustomRecordingsAdapter(getApplicationContext(), stringFileList);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
			    	  // The item's toString is added to the folder path, so a list item has to
			    	  // render the bare file name.
			    	  String itemPath=Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Recorder/"+listview.getItemAtPosition(myItemInt).toString();
			    	  File file = new File(itemPath);
			    	  // The previous player is released before a new one is created, which stops
			    	  // any playback still running.
			    	  if(mp!=null){
							mp.release();
			    	  }
			    	  mp = new MediaPlayer();
								
						try {
							mp.setDataSource(itemPath);
							// prepare is synchronous, so start can follow at once.
							mp.prepare();
							mp.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}//catch
			       }
			     });
			
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
					String itemPath=Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Recorder/"+listview.getItemAtPosition(position).toString();
					// The file is final so the delete and share handlers inside the popup can use
					// it.
					final File clickedFile = new File(itemPath);
					
					LayoutInflater confirm_inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					View confirmView = confirm_inflater.inflate(R.layout.recorder_confirm_delete, null);
					
					final PopupWindow popupWindow = new PopupWindow(
					confirmView, 
					LayoutParams.WRAP_CONTENT,  
					LayoutParams.WRAP_CONTENT, 
					true );
					
					LinearLayout delete = (LinearLayout) confirmView.findViewById(R.id.recorder_delete);
					delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        	// The file is deleted before the list reloads, so the deleted entry
                        	// drops out of the list.
                        	clickedFile.delete();
                        	updateListView(listview);
                        	popupWindow.dismiss();
                        }
                    });
					
					LinearLayout share = (LinearLayout) confirmView.findViewById(R.id.recorder_share);
					share.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        	Intent shareintent=new Intent(android.content.Intent.ACTION_SEND);
                        	// A service has no activity task, so starting an activity from it
                        	// needs FLAG_ACTIVITY_NEW_TASK, on the share intent and on the chooser
                        	// alike.
                        	shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        	shareintent.setType("file/*");
                        	shareintent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.parse("file://" + clickedFile.getAbsolutePath()));
                        	Intent i = Intent.createChooser(shareintent,"Send file:");
	                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        	startActivity(i);
                        	popupWindow.dismiss();
                        }
                    });
					
					Drawable background = getResources().getDrawable(R.drawable.background);
                    popupWindow.setBackgroundDrawable(background);
					
					// The popup drops down from the pressed row itself.
					popupWindow.showAsDropDown(view, 0, 0);
					
					// Returning true consumes the long press, so the item click listener does not
					// also start playback.
					return true;
				}
			});
			}
		}
	}
	
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The layout is inflated straight into the window's frame, and onShow then finds its views
		// there.
		inflater.inflate(R.layout.recorder, frame, true);
	}

	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) {
		// The size is saved only on ACTION_UP, once per resize gesture rather than on every move
		// event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("recorder_width", window.getLayoutParams().width);
			editor.putInt("recorder_height", window.getLayoutParams().height);
			editor.commit();
		}
	}
	
	@Override
	public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
		SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
		// The size defaults to 200 by 300 until the first resize has been saved.
		int width = settings.getInt("recorder_width", 200);
		int height = settings.getInt("recorder_height", 300);
		// The saved width and height are used, so a new Recorder window opens at the size of the
		// last resize.
		return new StandOutWindow.StandOutLayoutParams(id, width, height, Integer.MIN_VALUE, Integer.MIN_VALUE, 200, 200);
	}
}
