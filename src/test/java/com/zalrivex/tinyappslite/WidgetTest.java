/*
 * Checks the home-screen widget. The app's APPWIDGET_UPDATE receiver must be Widget, and a widget
 * is made from widget_layout. Each of the five buttons is clicked in order and must start
 * WidgetActivity with its position as the window extra; once created, that activity starts the
 * matching tool service and finishes. Last, a running Recorder is faked, and a further recorder
 * tap must only show a toast.
 */
package com.zalrivex.tinyappslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget's five buttons open their tools through WidgetActivity. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void buttonsOpenTheirToolsAndTheRecorderOnlyOnce() {
		Application app = RuntimeEnvironment.getApplication();
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		// The first receiver found for the update broadcast in this package must be Widget, so the
		// widget is registered for updates.
		assertEquals(Widget.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget gives an id, and getViewFor inflates its view so the buttons can be
		// clicked.
		View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(Widget.class, R.layout.widget_layout));

		// Both arrays pair by index; the expected extra is index plus one, e.g. the recorder at
		// index 1 must send window 2.
		int[] buttons = { R.id.widget_note, R.id.widget_recorder, R.id.widget_paint, R.id.widget_music, R.id.widget_calculator };
		Class<?>[] tools = { Notes.class, Recorder.class, Paint.class, Music.class, Calculator.class };
		for (int i = 0; i < buttons.length; i++) {
			widget.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(WidgetActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("window", 0));
			// Only create runs, so the service start and finish must already happen in onCreate.
			WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class, intent).create().get();
			assertEquals(tools[i].getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}

		ActivityManager.RunningServiceInfo recorder = new ActivityManager.RunningServiceInfo();
		recorder.service = new ComponentName(app, Recorder.class);
		ActivityManager activities = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		// setServices makes ActivityManager list a Recorder as running, the case the tap below
		// must refuse.
		shadowOf(activities).setServices(Collections.singletonList(recorder));
		widget.findViewById(R.id.widget_recorder).performClick();
		Robolectric.buildActivity(WidgetActivity.class, shadowOf(app).getNextStartedActivity()).create();
		assertEquals("Only one recorder allowed!", ShadowToast.getTextOfLatestToast());
		// getNextStartedService pops its queue, so null means this tap started nothing new.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
