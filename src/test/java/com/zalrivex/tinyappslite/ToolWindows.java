package com.zalrivex.tinyappslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * Plays the device's part for the window tests: it delivers each started service intent to the
 * tool's running service, or to a new one once it stopped itself, as Android does, and mounts
 * external storage.
 */
final class ToolWindows {
	static final Map<Class<?>, StandOutWindow> running = new HashMap<Class<?>, StandOutWindow>();
	static int lastId;

	/** Taps the launcher icon and delivers the service intent that it started. */
	static <T extends StandOutWindow> T open(int icon, Class<T> cls) throws Exception {
		Activity launcher = LauncherTest.launch();
		LauncherTest.click(launcher, icon);
		return deliver(cls, shadowOf(launcher.getApplication()).getNextStartedService());
	}

	static <T extends StandOutWindow> T deliver(Class<T> cls, Intent intent) {
		T service = cls.cast(running.get(cls));
		// A service that stopped itself is gone: Android makes a new one for the next start.
		if (service == null || shadowOf(service).isStoppedBySelf()) {
			service = Robolectric.buildService(cls, intent).create().get();
			running.put(cls, service);
		}
		lastId = intent.getIntExtra("id", lastId);
		service.onStartCommand(intent, 0, 1);
		idle();
		return service;
	}

	/** Taps the notification of the minimized window, which restores it. */
	static void restore(Class<? extends StandOutWindow> cls, int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		deliver(cls, shadowOf(shadowOf(manager).getNotification(cls.getName(), id).contentIntent).getSavedIntent());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Closes what a test left open, so the next test starts with no windows. */
	static void closeAll() {
		for (StandOutWindow service : running.values()) {
			service.onStartCommand(StandOutWindow.getCloseAllIntent(service, service.getThisClass()), 0, 1);
		}
		running.clear();
		idle();
	}

	/** Taps the window's menu button, then the entry of the menu that it shows. */
	static View menu(Window window, int more, int entry) {
		window.findViewById(more).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(entry).performClick();
		return menu;
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static File folder(String tool) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "Tiny Apps/" + tool);
		folder.mkdirs();
		return folder;
	}
}
