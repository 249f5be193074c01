/*
 * Stand-in for the StandOut floating-window library (no registry here serves it), written from
 * the app's calls only. A tool is a Service whose windows float over other apps on the
 * WindowManager; it runs in the foreground with a notification that closes all its windows.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
	public static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	public static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";

	/** The open and hidden windows of each tool class, by id. */
	private static final Map<Class<?>, TreeMap<Integer, Window>> windows = new HashMap<Class<?>, TreeMap<Integer, Window>>();

	private final Handler handler = new Handler();

	public abstract String getAppName();

	public abstract int getAppIcon();

	public abstract Class<? extends StandOutWindow> getThisClass();

	/** Fills the window's content frame with the tool's views. */
	public abstract void createAndAttachView(int id, FrameLayout frame);

	/** Size, place (Integer.MIN_VALUE: a default place) and minimum size of a new window. */
	public abstract StandOutLayoutParams getParams(int id, Window window);

	/** Runs on every show; true cancels it. */
	public abstract boolean onShow(int id, Window window);

	/** Gets each touch event of the resize corner. */
	public abstract void onResize(int id, Window window, View view, MotionEvent event);

	public abstract Animation getShowAnimation(int id);

	public abstract Animation getCloseAnimation(int id);

	public abstract String getPersistentNotificationMessage(int id);

	public abstract Intent getPersistentNotificationIntent(int id);

	public abstract String getHiddenNotificationMessage(int id);

	public abstract Intent getHiddenNotificationIntent(int id);

	public int getFlags(int id) {
		return 0;
	}

	/** Runs before a window closes; true cancels the close. */
	public boolean onClose(int id, Window window) {
		return false;
	}

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(getShowIntent(context, cls, id));
	}

	public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id);
	}

	public static Intent getCloseAllIntent(Context context, Class<? extends StandOutWindow> cls) {
		return new Intent(context, cls).setAction(ACTION_CLOSE_ALL);
	}

	/** An id that no open or hidden window of the class holds. */
	public static int getUniqueId(Class<? extends StandOutWindow> cls) {
		TreeMap<Integer, Window> open = windows.get(cls);
		return open == null || open.isEmpty() ? 0 : open.lastKey() + 1;
	}

	private TreeMap<Integer, Window> windows() {
		TreeMap<Integer, Window> open = windows.get(getThisClass());
		if (open == null) {
			open = new TreeMap<Integer, Window>();
			windows.put(getThisClass(), open);
		}
		return open;
	}

	public Window getWindow(int id) {
		return windows().get(id);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_SHOW.equals(intent.getAction())) {
			show(intent.getIntExtra("id", 0));
		} else if (intent != null && ACTION_CLOSE_ALL.equals(intent.getAction())) {
			for (int id : new ArrayList<Integer>(windows().keySet())) {
				close(id);
			}
		}
		return START_NOT_STICKY;
	}

	/** Shows the hidden window of this id again, or makes a new one. */
	public void show(int id) {
		Window window = getWindow(id);
		boolean created = window == null;
		if (created) {
			window = new Window(this, id);
			windows().put(id, window);
		} else if (window.shown) {
			return;
		}
		if (onShow(id, window)) {
			if (created) {
				windows().remove(id);
			}
			return;
		}
		window.shown = true;
		getWindowManager().addView(window, window.getLayoutParams());
		Animation animation = getShowAnimation(id);
		if (animation != null) {
			window.getChildAt(0).startAnimation(animation);
		}
		getNotificationManager().cancel(getThisClass().getName(), id);
		startForeground(getThisClass().hashCode(), notification(getPersistentNotificationMessage(id),
				getPersistentNotificationIntent(id), 0));
	}

	/** Takes the window off the screen, keeping its state, behind a notification that restores it. */
	public void hide(int id) {
		Window window = getWindow(id);
		if (window == null || !window.shown || (getFlags(id) & StandOutFlags.FLAG_WINDOW_HIDE_ENABLE) == 0) {
			return;
		}
		window.shown = false;
		getWindowManager().removeView(window);
		getNotificationManager().notify(getThisClass().getName(), id,
				notification(getHiddenNotificationMessage(id), getHiddenNotificationIntent(id), id));
	}

	/** Closes the window; its id is free again, and the service stops with its last window. */
	public void close(int id) {
		final Window window = getWindow(id);
		if (window == null || onClose(id, window)) {
			return;
		}
		windows().remove(id);
		getNotificationManager().cancel(getThisClass().getName(), id);
		if (window.shown) {
			window.shown = false;
			Animation animation = getCloseAnimation(id);
			long duration = 0;
			if (animation != null) {
				window.getChildAt(0).startAnimation(animation);
				duration = animation.getDuration();
			}
			handler.postDelayed(new Runnable() {
				public void run() {
					getWindowManager().removeView(window);
				}
			}, duration);
		}
		if (windows().isEmpty()) {
			stopForeground(true);
			stopSelf();
		}
	}

	public void updateViewLayout(Window window, StandOutLayoutParams params) {
		if (window.shown) {
			getWindowManager().updateViewLayout(window, params);
		}
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private Notification notification(String message, Intent intent, int requestCode) {
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(getAppIcon())
				.setContentTitle(getAppName()).setContentText(message);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getService(this, requestCode, intent, 0));
		}
		return builder.build();
	}

	/** Window parameters with the window's minimum size, which a resize keeps. */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {
		public int minWidth, minHeight;

		@SuppressWarnings("deprecation")
		public StandOutLayoutParams(int id, int width, int height, int x, int y, int minWidth, int minHeight) {
			super(width, height, TYPE_PHONE, FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH
					| FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			this.x = x == Integer.MIN_VALUE ? (getResources().getDisplayMetrics().widthPixels - width) / 2 : x;
			this.y = y == Integer.MIN_VALUE ? (getResources().getDisplayMetrics().heightPixels - height) / 2 : y;
			this.minWidth = minWidth;
			this.minHeight = minHeight;
		}
	}
}
