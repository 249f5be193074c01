/*
 * Floating music player run as a StandOut window service. On show, it loads the music tracks from
 * MediaStore, sorts them and wires the previous, play/pause and next controls plus a popup menu
 * for shuffle, repeat, refresh and minimize. One MediaPlayer plays the list item at mPosition. A
 * completion listener moves mPosition according to the repeat and shuffle modes and then plays
 * again. A Runnable posted on the progress bar refreshes it every 100 ms while a track plays. The
 * window size is saved to preferences when a resize ends and read back in getParams.
 */
package com.zalrivex.tinyappslite;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Music extends StandOutWindow{
	ProgressBar									timebar;
	TextView									currenttrack;
	ImageView									playpause;
	ListView									listview;
	ArrayList<String> 							songs;
	MediaPlayer 								player;
	LinearLayout 								music_maincontent;
	Runnable 									updater;
	/**
	 * -2 means no track has played yet. Play and next treat it as a start at 0, and playMusic sets
	 * it back to -2 when the list is empty.
	 */
	int 										mPosition 			= -2;
	boolean 									stopped 			= false;
	/**
	 * MODE_NORMAL lets completion move on to another track; MODE_REPEAT leaves mPosition alone, so
	 * the same track replays. Both modes start as normal order with no shuffle.
	 */
	int 										repeatmode 			= 1;
	int 										MODE_NORMAL 		= 1;
	int 										MODE_REPEAT 		= 0;
	int 										shufflemode 		= 1;
	int 										SHUFFLE_NO 			= 1;
	int 										SHUFFLE_YES 		= 0;

	@Override
	public String getAppName() {
		return "Tiny Music";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.music;
	}

	@Override
	public Intent getHiddenNotificationIntent(int id) {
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
		// Added to the library defaults: no focus indicator, kept inside the screen edges,
		// hideable (minimize needs this) and movable by dragging its body.
		return super.getFlags(id)
			| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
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
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), Music.class);
	}

	@Override
	public boolean onClose(int id, Window window) {
		// The updater calls player methods, so it is removed before the player is released.
		// Stopping the service means MainActivity's running check no longer finds Music.
		timebar.removeCallbacks(updater);
		player.release();
		stopService(new Intent(getApplicationContext(), Music.class));
		return false;
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass() {
		return getClass();
	}

	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) {
		// While the window is resized, the list is hidden and an empty weight-1 TextView fills
		// index 0. On ACTION_UP, that view is removed, the list comes back, and the final width
		// and height are saved for getParams.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			listview.setVisibility(View.GONE);
			TextView placeholder = new TextView(getApplicationContext());
			TableLayout.LayoutParams size = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f);
			placeholder.setLayoutParams(size);
			music_maincontent.addView(placeholder, 0);
		}
		if(event.getAction() == MotionEvent.ACTION_UP ) {
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("music_width", window.getLayoutParams().width);
			editor.putInt("music_height", window.getLayoutParams().height);
			editor.commit();
			music_maincontent.removeViewAt(0);
			listview.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public boolean onShow(final int id, final Window window) {
		// A restore shows the window again: it keeps the player that may be playing.
		if (player == null) {
			player = new MediaPlayer();
		}
		// The completion listener is set on every show and reads the mode fields when it fires.
		// Example: with 5 tracks and mPosition 4, normal order wraps to 0.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if(repeatmode == MODE_NORMAL) {
					if(shufflemode == SHUFFLE_NO) {
						mPosition++;
						if(mPosition > listview.getCount() - 1) {
							mPosition = 0;
						}
					} else {
						mPosition = getRandomPosition();
					}
				} 
				playMusic();
			}
		});
		
		FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);
		timebar = (ProgressBar) frame.findViewById(R.id.music_time);
		
		// The updater posts itself again every 100 ms only while the player reports playing, so a
		// pause or the end of a track stops the chain.
		updater = new Runnable() {
			public void run() {
				updateTimebar();
				if (player.isPlaying()) {
					timebar.postDelayed(updater, 100);
				}
			}
		};
		
		listview = (ListView) frame.findViewById(R.id.music_listview);
		LinearLayout layout = (LinearLayout) window.findViewById(R.id.music_main);
		music_maincontent = (LinearLayout) frame.findViewById(R.id.music_maincontent);
		
		ImageView close = (ImageView) frame.findViewById(R.id.music_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close(id);			}
		});
		
		final ImageView more = (ImageView) frame.findViewById(R.id.music_more);
		more.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
		        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		        View popupView = inflater.inflate(R.layout.music_menu, null);
		        // Focusable popup; each menu action dismisses it after acting.
		        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		        
		        LinearLayout random  = (LinearLayout) popupView.findViewById(R.id.music_random);
		        random.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(shufflemode == SHUFFLE_NO) {
				    		shufflemode = SHUFFLE_YES;
				    		Toast.makeText(getApplicationContext(), "RANDOM", Toast.LENGTH_LONG).show();
				    	} else {
				    		shufflemode = SHUFFLE_NO;
				    		Toast.makeText(getApplicationContext(), "NORMAL", Toast.LENGTH_LONG).show();
				    	}
						popupWindow.dismiss();
					}
				});
		        
		        LinearLayout refresh  = (LinearLayout) popupView.findViewById(R.id.music_refresh);
		        refresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateListView(listview);
						popupWindow.dismiss();
					}
				});
		        
		        LinearLayout repeat = (LinearLayout) popupView.findViewById(R.id.music_repeat);
		        repeat.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(repeatmode == MODE_REPEAT) {
				    		repeatmode = MODE_NORMAL;
				    		Toast.makeText(getApplicationContext(), "NORMAL", Toast.LENGTH_LONG).show();
				    	} else {
				    		repeatmode = MODE_REPEAT;
				    		Toast.makeText(getApplicationContext(), "REPEAT", Toast.LENGTH_LONG).show();
				    	}
						popupWindow.dismiss();
					}
				});
		        
		        LinearLayout minimize = (LinearLayout) popupView.findViewById(R.id.music_minimize);
		        minimize.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						// Hiding depends on FLAG_WINDOW_HIDE_ENABLE; the hidden notification's
						// intent shows the window again.
						hide(id);
					}
				});

				Drawable background = getResources().getDrawable(R.drawable.background);
				popupWindow.setBackgroundDrawable(background);
				popupWindow.showAsDropDown(more);
			}
		});
		
		ImageView previous = (ImageView) frame.findViewById(R.id.music_previous);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous in order wraps from 0 to the last item. From the initial -2 it goes to
				// -3, which is below 0, so it also lands on the last item.
				if(shufflemode == SHUFFLE_NO) {
					mPosition--;
					if(mPosition < 0) {
						mPosition = listview.getCount() - 1;
					}
				} else {
					mPosition = getRandomPosition();
				}
				playMusic();
			}
		});
        
        playpause = (ImageView) frame.findViewById(R.id.music_play);
		playpause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing removes the updater and shows the play icon. Resuming with no track
				// played yet starts item 0; otherwise start() continues the paused track.
				if(player.isPlaying()) {
					player.pause();
					timebar.removeCallbacks(updater);
					playpause.setImageResource(R.drawable.play);
				} else { if (mPosition == -2) {
							mPosition = 0;
							playMusic();
						} else {
							player.start();
							timebar.postDelayed(updater, 100);
							playpause.setImageResource(R.drawable.stop);
						}
					}
			}
		});
		
		ImageView next = (ImageView) frame.findViewById(R.id.music_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shufflemode == SHUFFLE_NO) {
					// From -2, next starts at 0 rather than 1. Past the end it wraps, so in a
					// 5-item list position 4 becomes 0.
					if (mPosition == -2) {
						mPosition = 0;
					} else {
						mPosition++;
					}
					if(mPosition > listview.getCount() - 1) {
						mPosition = 0;
					}
				} else {
					mPosition = getRandomPosition();
				}
				playMusic();
			}
		});
		
		currenttrack = (TextView) frame.findViewById(R.id.music_currenttrack);
		// Selecting the view lets a marquee title scroll, if the layout asks for one.
		currenttrack.setSelected(true);
		
		updateListView(listview);
		
		return false;
	}

	/**
	 * The index falls in [0, count) because Math.random() is below 1; with 5 items, the cast gives
	 * 0 to 4. The pick may repeat the current track. With 0 items it returns 0, and playMusic's
	 * empty check handles that case.
	 */
	public int getRandomPosition() {
		int min = 0;
		int max = listview.getCount();
		int result = (int) (Math.random() * (max - min) + min);
		return result;
	}

	public void updateListView(ListView listview) {
		// Keeps only the rows that MediaStore flags as music.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String[] projection = {
			    MediaStore.Audio.Media.TITLE,
			    MediaStore.Audio.Media.ARTIST,
			    MediaStore.Audio.Media.DATA,
			    MediaStore.Audio.Media.DISPLAY_NAME,
			    MediaStore.Audio.Media.DURATION,
			    MediaStore.Audio.Media.ALBUM_ID
			};
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
		songs = new ArrayList<String>();
		while (cursor.moveToNext()) {
			// Fields are joined with ';' in projection order. The title comes first, so the
			// case-insensitive sort below orders tracks by title.
			songs.add(cursor.getString(0) + ";" + cursor.getString(1) + ";" + cursor.getString(2) + ";" + cursor.getString(3) + ";" + cursor.getString(4) + ";" + cursor.getString(5));
		    
		}
		cursor.close();
		Collections.sort(songs, String.CASE_INSENSITIVE_ORDER);
		// Each refresh builds a new list and adapter, so after a refresh mPosition indexes the new
		// ordering.
		CustomMusicAdapter adapter = new CustomMusicAdapter(getApplicationContext(), songs);
		listview.setAdapter(adapter);
		
		// The list index becomes mPosition, and playMusic reads the track back from the list view
		// at that index.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				mPosition = position;
				playMusic();
			}
		});
	}

	public void updateTimebar() {
		// Every tick sets both the maximum and the secondary progress to the duration in ms, and
		// the progress to the current position.
		timebar.setMax(player.getDuration());
		timebar.setSecondaryProgress(player.getDuration());
		timebar.setProgress(player.getCurrentPosition());
	}

	public void playMusic() {
		// With no songs there is nothing to play: back to the state before any track played.
		if (listview.getCount() == 0) {
			mPosition = -2;
			return;
		}
		// reset() returns the player to idle so setDataSource can take the next path.
		player.reset();
		// Entries are "title;artist;path;display name;duration;album id"
		String song = listview.getItemAtPosition(mPosition).toString();
		String[] splitted = song.split(";"); 
		String 	tempPath = splitted[2];
		String tempTitle = splitted[0];
		String 	tempArtist = splitted[1];
		try {
			// prepare() is synchronous and blocks until the file is ready. If any listed exception
			// is thrown, the player stays reset, the title and icon keep their previous values and
			// a toast tells so.
			player.setDataSource(tempPath);
			player.prepare();
			player.start();
			currenttrack.setText(tempTitle);
			playpause.setImageResource(android.R.drawable.ic_media_pause);
			timebar.postDelayed(updater, 100);
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			Toast.makeText(getApplicationContext(), "Failed to play this file", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The layout is inflated straight into the window's frame; onShow looks up its views
		// there.
		inflater.inflate(R.layout.music, frame, true);
	}

	@Override
	public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// Uses the size saved by the last finished resize, or 300 by 350 if none was saved.
		int music_width = prefs.getInt("music_width", 300);
		int music_height = prefs.getInt("music_height", 350);
		return new StandOutWindow.StandOutLayoutParams(id, music_width, music_height, Integer.MIN_VALUE, Integer.MIN_VALUE, 200, 200);
	}
}
