/*
 * Home screen that launches the floating tool windows. Each icon tap does one of three things: it
 * opens a StandOut window of the matching class and finishes this activity, it shows the upgrade
 * dialog, or it opens Settings. Recorder and Music may run only once at a time. Before either is
 * shown, the running-service list is searched for its class, and a toast appears instead if one is
 * found. A help dialog appears only on the first launch, tracked by the "firstlaunch" flag in the
 * "prefs" preferences.
 */
package com.zalrivex.tinyappslite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import wei.mark.standout.StandOutWindow;

public class MainActivity extends Activity implements View.OnClickListener { 
	Button										buy;
	ImageView									notes;
	ImageView									recorder;
	ImageView									paint;
	ImageView									music;
	ImageView									calculator;
	ImageView									browser;
	ImageView									widgets;
	ImageView									options;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fade pair applied on entry; onBackPressed applies the same pair on exit.
		overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main);

		notes = (ImageView) findViewById(R.id.main_note);
		notes.setOnClickListener(this);
		
		recorder = (ImageView) findViewById(R.id.main_recorder);
		recorder.setOnClickListener(this);
		
		paint = (ImageView) findViewById(R.id.main_paint);
		paint.setOnClickListener(this);
		
		music = (ImageView) findViewById(R.id.main_music);
		music.setOnClickListener(this);
		
		calculator = (ImageView) findViewById(R.id.main_calculator);
		calculator.setOnClickListener(this);
		
		browser = (ImageView) findViewById(R.id.main_browser);
		browser.setOnClickListener(this);
		
		widgets = (ImageView) findViewById(R.id.main_widgets);
		widgets.setOnClickListener(this);
		
		options = (ImageView) findViewById(R.id.main_options);
		options.setOnClickListener(this);
		
		buy = (Button) findViewById(R.id.main_buy);
		buy.setOnClickListener(this);
		
		// A missing key defaults to true, so only a fresh install shows help. The flag is then
		// written false with a synchronous commit(), so later launches skip it.
		if (this.getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("firstlaunch", true)) {
			showHelp();
			
			this.getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("firstlaunch", false).commit();
		}
	}
	
	public void showHelp() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_help);
		dialog.setCanceledOnTouchOutside(false);
		// Neither the back key nor an outside touch dismisses the dialog; only the close icon
		// does.
		dialog.setCancelable(false);
		
		TextView view = (TextView) dialog.findViewById(R.id.dialog_title);
		ImageView dialogclose = (ImageView) dialog.findViewById(R.id.dialog_close);
		dialogclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		// The animation style is set before show() so it applies to the dialog's entrance.
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogstyle;
		dialog.show();
	}
	
	@Override
	public void onClick(View view) {
		if (view == notes) {
			// Notes, Paint and Calculator have no running-service check, so every tap requests one
			// more window.
			int id = Notes.getUniqueId(Notes.class);
			StandOutWindow.show(getApplicationContext(), Notes.class, id);
			finish();
		} else
		if (view == recorder) {
			// When a copy is already running, the activity stays open and only shows a toast.
			if(!isMyServiceRunning("Recorder")){
				int id = Recorder.getUniqueId(Recorder.class);
				StandOutWindow.show(getApplicationContext(), Recorder.class, id);
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "Only one recorder allowed!", Toast.LENGTH_LONG).show();
			}
		} else
		if (view == paint) {
			int id = Paint.getUniqueId(Paint.class);
			StandOutWindow.show(getApplicationContext(), Paint.class, id);
			finish();
		} else
		if (view == music) {
			if(!isMyServiceRunning("Music")){
				int id = Music.getUniqueId(Music.class);
				StandOutWindow.show(getApplicationContext(), Music.class, id);
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "Only one musicplayer allowed!", Toast.LENGTH_LONG).show();
			}
		} else
		if (view == calculator) {
			int id = Calculator.getUniqueId(Calculator.class);
			StandOutWindow.show(getApplicationContext(), Calculator.class, id);
			finish();
		} else
		if (view == browser) {
			showPro();
		} else
		if (view == widgets) {
			showPro();
		} else
		if (view == options) {
			about();
		} else
		if (view == buy) {
			showPro();
		}
	}
	
	public void about() {
		Intent intent = new Intent();
	    intent.setClass(getApplicationContext(), Settings.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
	
	public void buy() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
    	// Opens the store listing through the market: scheme. If no installed app handles it,
    	// startActivity throws ActivityNotFoundException.
    	intent.setData(Uri.parse("market://details?id=com.zalrivex.tinyapps"));
    	startActivity(intent);
	}
	
	
	/**
	 * Compares against the fully qualified class, so pass the simple class name: "Music" is
	 * matched as "com.zalrivex.tinyappslite.Music".
	 */
	private boolean isMyServiceRunning(String className) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    String serviceName = "com.zalrivex.tinyappslite." + className;
	    // Integer.MAX_VALUE asks for the whole list. The loop returns on the first class-name
	    // match.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceName.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// overridePendingTransition must follow finish() directly to affect this exit.
		overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	/**
	 * Same non-cancelable dialog as showHelp, plus a buy button that opens the store through buy()
	 * and leaves the dialog open.
	 */
	public void showPro() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_buy);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		TextView view = (TextView) dialog.findViewById(R.id.dialog_title);
		ImageView dialogclose = (ImageView) dialog.findViewById(R.id.dialog_close);
		dialogclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		TextView buybutton = (TextView) dialog.findViewById(R.id.dialog_buybutton);
		buybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy();				
			}
		});
		
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogstyle;
		dialog.show();
	}
}
