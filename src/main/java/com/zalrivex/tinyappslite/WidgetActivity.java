/*
 * Opens a floating window chosen by the "window" code from the widget and then finishes at once.
 * Recorder and music open only if their service is not already running. Note, paint and calculator
 * get a fresh id each time, so repeated taps open more windows.
 */
package com.zalrivex.tinyappslite;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import wei.mark.standout.StandOutWindow;

public class WidgetActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    // Without the extra the code is 0, no branch matches and the activity just finishes.
	    int window = intent.getExtras().getInt("window", 0);
	    if(window == 1){//Eintrag
	    	// getUniqueId returns an id not yet in use for that class, so each tap opens another
	    	// note window.
	    	int i=Notes.getUniqueId(Notes.class);
	    	StandOutWindow.show(getApplicationContext(), Notes.class, i);
        }
	    if(window == 2){//Recorder
	    	// The check goes by service class name: "Recorder" becomes
	    	// "com.zalrivex.tinyappslite.Recorder".
	    	if(!isMyServiceRunning("Recorder")){
		    	int i=Recorder.getUniqueId(Recorder.class);
	    		StandOutWindow.show(getApplicationContext(), Recorder.class, i);
		    }else{
	    		Toast.makeText(getApplicationContext(), "Only one recorder allowed!", Toast.LENGTH_LONG).show();
	    	}
        }
	    if(window == 3){//Paint
	    	int i=Paint.getUniqueId(Paint.class);
	    	StandOutWindow.show(getApplicationContext(), Paint.class, i);
        }
	    if(window == 4){//Music
	    	if(!isMyServiceRunning("Music")){
		    	int i=Music.getUniqueId(Music.class);
	    		StandOutWindow.show(getApplicationContext(), Music.class, i);
		    }else{
	    		Toast.makeText(getApplicationContext(), "Only one musicplayer allowed!", Toast.LENGTH_LONG).show();
	    	}
        }
	    if(window == 5){//Calculator
	    	int i=Calculator.getUniqueId(Calculator.class);
	    	StandOutWindow.show(getApplicationContext(), Calculator.class, i);
        }
	    // finish runs on every path, so this activity never stays on screen.
	    finish();
	}
	private boolean isMyServiceRunning(String pClass_name) {//pClass_name ist z.B. "Recorder"
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    boolean state=false;
	    String packagename="com.zalrivex.tinyappslite.";
	    String check=packagename+pClass_name;
	    // Integer.MAX_VALUE asks for all running services; the loop stops at the first class-name
	    // match.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (check.equals(service.service.getClassName())) {
	            state=true;
	            break;
	        }
	    }
	    return state;
	}
}
