/*
 * Fills the home screen widget on each update: five buttons each launch WidgetActivity with a
 * "window" code from 1 to 5 (note, recorder, paint, music, calculator). The same view set is
 * applied to every widget id.
 */
package com.zalrivex.tinyappslite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {
	@Override
    public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds ) {
        
		RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.widget_layout );
        
		// The "window" codes must match the values WidgetActivity checks.
		Intent i_note = new Intent(context, WidgetActivity.class);
		i_note.putExtra("window", 1);
		i_note.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
        Intent i_recorder = new Intent(context, WidgetActivity.class);
		i_recorder.putExtra("window", 2);
		i_recorder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Intent i_paint = new Intent(context, WidgetActivity.class);
        i_paint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
        i_paint.putExtra("window", 3);

        Intent i_music = new Intent(context, WidgetActivity.class);
		i_music.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i_music.putExtra("window", 4);
        
        Intent i_calculator = new Intent(context, WidgetActivity.class);
		i_calculator.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
        i_calculator.putExtra("window", 5);
        
		// The five intents differ only in extras, which PendingIntent matching ignores. The
		// distinct request codes 1 to 5 keep them as five separate PendingIntents; with one shared
		// code, every button would open the same window.
		PendingIntent pi_note = PendingIntent.getActivity(context, 1, i_note, 0);
	    PendingIntent pi_recorder = PendingIntent.getActivity(context, 2, i_recorder, 0);
	    PendingIntent pi_paint = PendingIntent.getActivity(context, 3, i_paint, 0);
	    PendingIntent pi_music = PendingIntent.getActivity(context, 4, i_music, 0);
	    PendingIntent pi_calculator = PendingIntent.getActivity(context, 5, i_calculator, 0);
	    remoteViews.setOnClickPendingIntent(R.id.widget_note, pi_note);
	    remoteViews.setOnClickPendingIntent(R.id.widget_recorder, pi_recorder);
	    remoteViews.setOnClickPendingIntent(R.id.widget_paint, pi_paint);
	    remoteViews.setOnClickPendingIntent(R.id.widget_music, pi_music);
	    remoteViews.setOnClickPendingIntent(R.id.widget_calculator, pi_calculator);
        
        // One RemoteViews instance is applied to every id passed in.
        appWidgetManager.updateAppWidget( appWidgetIds, remoteViews );
    }
}
