/*
 * Runs one or more floating note-editor windows on the StandOut window framework.
 * createAndAttachView inflates the notes layout into each window frame, and onShow wires that
 * layout's close button and its "more" menu, whose entries save, share, open, copy, paste or
 * minimize. The save and open pages are built in code and temporarily take the place of the text
 * input inside notes_body while the top bar is hidden; each way out re-adds the input at index 0
 * and shows the top bar again. Notes are files under "/Tiny Apps/Tiny Notes/" on external storage,
 * and the current name is kept per window in getWindow(id).notes_filename. Window size is written
 * to the "prefs" preferences when a resize ends and read back by getParams.
 */
package com.zalrivex.tinyappslite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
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

/**
 * StandOut calls these overrides to build, size, flag, animate and notify for each window, and the
 * id passed to each one picks out the window instance concerned.
 */
public class Notes extends StandOutWindow {
	
	@Override
	public String getAppName() {
		return "Tiny Notes";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.notes;
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass() {
		return this.getClass();
	}
	
	/**
	 * Looks up views inside the frame that createAndAttachView filled, and every listener captures
	 * id so that it acts on this window only.
	 */
	@Override
	public boolean onShow(final int id, final Window window) {
		
		final FrameLayout frame = (FrameLayout) window.findViewById(R.id.content);
		
		final EditText input = (EditText) frame.findViewById(R.id.notes_input);
		input.setHint("start typing...");
		// The hint colour is ARGB, so 0x70 alpha makes the grey hint semi-transparent.
		input.setHintTextColor(Color.parseColor("#70CCCCCC"));
		
		final LinearLayout layout = (LinearLayout) frame.findViewById(R.id.notes_main);
		final LinearLayout topbar = (LinearLayout) frame.findViewById(R.id.notes_topbar);
		final RelativeLayout notes_body = (RelativeLayout) frame.findViewById(R.id.notes_body);
		
		ImageView close = (ImageView) frame.findViewById(R.id.notes_close);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close(id);
			}
		});
		
		final ImageView more = (ImageView) frame.findViewById(R.id.notes_more);
		more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// A new menu popup is inflated on every tap of "more", so its listeners always
				// close over this window's views; it is created focusable.
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.notes_menu, null);
				final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
				
				final LinearLayout save = (LinearLayout) popupView.findViewById(R.id.notes_save);
				save.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						// Hides the top bar while the save page is up; every button on that page
						// shows it again on the way out.
						topbar.setVisibility(View.GONE);

						final LinearLayout savepage = new LinearLayout(getApplicationContext());		
						savepage.setOrientation(LinearLayout.VERTICAL);
							
							final EditText filename = new EditText(getApplicationContext());
								// Prefills the window's last used name, so saving an opened note
								// proposes the same file again.
								filename.setText(getWindow(id).notes_filename);
								filename.setBackgroundResource(R.drawable.bg_input);
								filename.setTextColor(Color.parseColor("#FFFFFF"));
								filename.setTextSize(14);
								filename.setHintTextColor(Color.parseColor("#70CCCCCC"));
								filename.setHint("filename...");
								filename.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

								final CheckBox checkbox = new CheckBox(getApplicationContext());
								checkbox.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
								checkbox.setText("overwrite existing file");
								checkbox.setTextSize(14);
								checkbox.setTextColor(Color.parseColor("#90CCCCCC"));
								checkbox.setSingleLine();
								checkbox.setSelected(false);
								checkbox.setGravity(Gravity.CENTER_VERTICAL);

								LinearLayout buttonbar = new LinearLayout(getApplicationContext());
								buttonbar.setOrientation(LinearLayout.HORIZONTAL);
								buttonbar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

									final Button save = new Button(getApplicationContext());
									save.setBackgroundResource(R.layout.bg_button);
									// Weight 1 on both buttons makes them split the bar's width
									// equally; TableLayout.LayoutParams is a
									// LinearLayout.LayoutParams, so the weight is honoured.
									save.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
									save.setText("save");
									save.setTextColor(Color.WHITE);
									save.setTextSize(12);
									
										save.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												
												final TextSaver textSaver = new TextSaver();
												
												if ((textSaver.doesExist(filename.getText().toString())==false) && (filename.getText().toString().length()>0)) {
													boolean saved = textSaver.speicher((getApplicationContext()), Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Notes/" + filename.getText().toString(), input.getText().toString());
													Toast.makeText(getApplicationContext(), saved ? "Note saved as " + filename.getText().toString() : "Failed to save this note", Toast.LENGTH_LONG).show();
													// Swaps the save page back out for the input,
													// restores the top bar and remembers the name for
													// the next save; these steps run whatever speicher
													// returned.
													notes_body.removeView(savepage);
													notes_body.addView(input, 0);
													topbar.setVisibility(View.VISIBLE);
													getWindow(id).notes_filename = filename.getText().toString();
												}
												else if (checkbox.isChecked()==true && filename.getText().toString().length()>0)
												{
														// Deletes the old file before writing, so the new
														// content replaces it rather than being merged with
														// it.
														textSaver.delete((getApplicationContext()), Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Notes/" + filename.getText().toString());
														boolean saved = textSaver.speicher((getApplicationContext()), Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Notes/" + filename.getText().toString(), input.getText().toString());
														Toast.makeText(getApplicationContext(), saved ? "Note saved as " + filename.getText().toString() : "Failed to save this note", Toast.LENGTH_LONG).show();
														notes_body.removeView(savepage);
														notes_body.addView(input, 0);
														topbar.setVisibility(View.VISIBLE);
														getWindow(id).notes_filename = filename.getText().toString();
												}
												else {
													Toast.makeText(getApplicationContext(), "Choose another filename", Toast.LENGTH_LONG).show();
												}
												
											}
										});
			
									Button cancel = new Button(getApplicationContext());
									cancel.setBackgroundResource(R.layout.bg_button);
									cancel.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
									cancel.setText("cancel");
									cancel.setTextColor(Color.WHITE);
									cancel.setTextSize(12);
									cancel.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											// Cancel only restores the editor; nothing is written
											// and notes_filename is left as it was.
											notes_body.removeView(savepage);
											notes_body.addView(input, 0);
											topbar.setVisibility(View.VISIBLE);
										}
									});

								buttonbar.addView(save);
								buttonbar.addView(cancel);
								
							savepage.addView(filename);
							savepage.addView(checkbox);
							savepage.addView(buttonbar);
							
						// The input is removed and the save page is inserted at index 0, filling
						// the body, so only one of the two is on screen at a time.
						notes_body.removeView(input);
						notes_body.addView(savepage, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						popupWindow.dismiss();
					}
				});
				
				final LinearLayout share = (LinearLayout) popupView.findViewById(R.id.notes_share);
				share.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
					    Intent i = new Intent(android.content.Intent.ACTION_SEND);
					    // The window runs from a Service context, so an activity can only be
					    // started with FLAG_ACTIVITY_NEW_TASK. The chooser gets the flag again below
					    // for the same reason.
					    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    // Shares the current editor text as plain text, not the saved file.
					    i.setType("text/plain");
					    i.putExtra(android.content.Intent.EXTRA_TEXT, input.getText().toString());
				        Intent share = Intent.createChooser(i, "Send text:");
				        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(share);
						popupWindow.dismiss();
					}
				});
				
				final LinearLayout open = (LinearLayout) popupView.findViewById(R.id.notes_open);
				open.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						// The open page lists every file in the notes folder, with a cancel button
						// underneath.
						topbar.setVisibility(View.GONE);
						
						final LinearLayout openpage = new LinearLayout(getApplicationContext());		
						openpage.setOrientation(LinearLayout.VERTICAL);
						openpage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						
						final ListView listview = new ListView(getApplicationContext());
						listview.setCacheColorHint(Color.TRANSPARENT); //Remove black background on scrolling
						listview.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

						// When storage is not mounted the list gets no adapter and stays empty,
						// but cancel still works.
						String state = Environment.getExternalStorageState();

						if (state.equals(Environment.MEDIA_MOUNTED)){

							File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Notes");
							// Creates the folder on first use, so the list simply comes up empty.
							if (!file.exists()) {
								file.mkdirs();
							}
							
							// listFiles returns null when the path cannot be read, and in that
							// case no adapter or listeners are attached.
							final File filelist[] = file.listFiles();
							ArrayList<String> stringFileList = new ArrayList<String>();
							
							if(filelist != null) {

								for (int i=0; i<filelist.length; i++) {
									String dateiname = filelist[i].getName();
									stringFileList.add(dateiname);
									}
								// Case-insensitive order, for example "b", "A", "c" is shown as
								// "A", "b", "c".
								Collections.sort(stringFileList, String.CASE_INSENSITIVE_ORDER);

								CustomNoteAdapter adapter = new CustomNoteAdapter(getApplicationContext(), stringFileList);
								listview.setAdapter(adapter);

							
								listview.setOnItemClickListener(new OnItemClickListener()
								{
								public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng)
									{
										// The item's text is the bare file name, so the full path
										// is rebuilt from the same folder prefix that the save
										// page uses.
										String itemPath = Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Notes/" + listview.getItemAtPosition(myItemInt).toString();
										final File clickedNote = new File(itemPath);
										
										TextSaver openme = new TextSaver();
										// TextSaver.load fills the input from the file; the input
										// is then put back at index 0 and the list page removed.
										openme.load(itemPath, input);
										topbar.setVisibility(View.VISIBLE);
										notes_body.addView(input, 0);
										notes_body.removeView(openpage);
										
										// replace strips every ".txt" in the name, for example
										// "list.txt" becomes "list", so a later save proposes the
										// name without the extension.
										getWindow(id).notes_filename = clickedNote.getName().replace(".txt", "");
									}
								});
							
								// A long press opens a delete/share popup anchored to the pressed
								// row, reusing the recorder's confirm layout and ids.
								listview.setOnItemLongClickListener(new OnItemLongClickListener() {
									@Override
									public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long arg3) {
										
										String itemPath = Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Notes/" + listview.getItemAtPosition(position).toString();
										final File clickedFile = new File(itemPath);
										
										LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
										View popupView = layoutInflater.inflate(R.layout.recorder_confirm_delete, null);
										final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
										
										final LinearLayout delete = (LinearLayout) popupView.findViewById(R.id.recorder_delete);
										delete.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												// After deleting, the whole open page closes back to
												// the editor rather than refreshing the list.
												clickedFile.delete();
												Toast.makeText(getApplicationContext(), "file deleted", Toast.LENGTH_LONG).show();
												popupWindow.dismiss();
												notes_body.removeView(openpage);
												notes_body.addView(input, 0);
												topbar.setVisibility(View.VISIBLE);
											}
										});
										
										final LinearLayout share = (LinearLayout) popupView.findViewById(R.id.recorder_share);
										share.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
											    Intent i = new Intent(android.content.Intent.ACTION_SEND);
											    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											    i.setType("file/*");
											    Uri uri = Uri.parse("file://" + clickedFile.getAbsolutePath());
											    i.putExtra(Intent.EXTRA_STREAM, uri);
										        Intent share = Intent.createChooser(i, "Send file:");
										        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										        startActivity(share);
												popupWindow.dismiss();
											}
										});
										
										Drawable background = getResources().getDrawable(R.drawable.background);
										popupWindow.setBackgroundDrawable(background);
										popupWindow.showAsDropDown(view, 0, 0);
										// Returning true consumes the long press, so the item
										// click listener does not also load the file.
										return true;
									}
								});
							}
						}

						// Leaves the editor text and notes_filename unchanged.
						Button cancel = new Button(getApplicationContext());
						cancel.setBackgroundResource(R.layout.bg_button);
						cancel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						cancel.setText("cancel");
						cancel.setTextColor(Color.WHITE);
						cancel.setTextSize(12);
						cancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								notes_body.removeView(openpage);
								notes_body.addView(input, 0);
								topbar.setVisibility(View.VISIBLE);
							}
						});
							
						openpage.addView(listview);
						openpage.addView(cancel);

						// The open page goes in at index 0 before the input is removed, matching
						// where the input is re-added on every exit.
						notes_body.addView(openpage, 0);
						notes_body.removeView(topbar);
						notes_body.removeView(input);
						
						popupWindow.dismiss();

					}
				});
				
				final LinearLayout copy = (LinearLayout) popupView.findViewById(R.id.notes_copy);
				copy.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Uses the text-only android.text.ClipboardManager, so only plain text is
						// copied or pasted.
						ClipboardManager clipboard = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(input.getText().toString());
						Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_LONG).show();
						popupWindow.dismiss();
					}
				});
				
				final LinearLayout paste = (LinearLayout) popupView.findViewById(R.id.notes_paste);
				paste.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						ClipboardManager clipboard = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						// When the clipboard holds no text, a single space is inserted instead.
						String text = " ";
						if (clipboard.hasText()) text = clipboard.getText().toString();
						
						// Rebuilds the whole text around the cursor, for example "abcd" with the
						// cursor at 2 and clipboard "X" gives "abXd".
						input.setText(input.getText().toString().substring(0, input.getSelectionStart()) + text + input.getText().toString().substring(input.getSelectionStart(), input.getText().toString().length()));
						popupWindow.dismiss();
					}
				});
				
				final LinearLayout minimize = (LinearLayout) popupView.findViewById(R.id.notes_minimize);
				minimize.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The popup is dismissed before the window is hidden; the
						// hidden-notification intent below shows this id again.
						popupWindow.dismiss();
						hide(id);
					}
				});
				
				
				// The background drawable is set before the popup is shown, and the popup then
				// drops down below the "more" icon.
				Drawable background = getResources().getDrawable(R.drawable.background);
				popupWindow.setBackgroundDrawable(background);
				popupWindow.showAsDropDown(more);
				
			}
		});
		
		return false;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout directly to the frame, which is where onShow later finds
		// its views by id.
		inflater.inflate(R.layout.notes, frame, true);
	}

	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) {
		// Saves only on ACTION_UP, so a drag writes once when it finishes instead of on every move
		// event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The keys are shared by every notes window, so the last resize decides the size of
			// all newly opened ones.
			editor.putInt("notes_width", window.getLayoutParams().width);
			editor.putInt("notes_height", window.getLayoutParams().height);
			editor.commit();
		}
	}
	
	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// Falls back to 300 by 200 until a resize has been saved.
		int width = prefs.getInt("notes_width", 300);
		int height = prefs.getInt("notes_height", 200);
		
		return new StandOutLayoutParams(id, width, height,
				Integer.MIN_VALUE, Integer.MIN_VALUE, 200, 200);
	}
	
	@Override
	public int getFlags(int id) {
		// The extra flags are ORed onto the base flags so that none of them are lost.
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
		// The persistent notification closes every open Notes window, not just this one.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(),
				Notes.class);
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
	public Intent getHiddenNotificationIntent(int id) {
		// Builds the restore intent from getThisClass and this window's id, so tapping the
		// notification shows the same hidden window again.
		return StandOutWindow.getShowIntent(getApplicationContext(), getThisClass(), id);
	}

	@Override
	public String getHiddenNotificationMessage(int id) {
		return "click to restore";
	}
}
