/*
 * Tests floating-window behaviour through the Notes tool, with ToolWindows delivering each start
 * intent to the service. Each test opens a notes window from the launcher and finds it by
 * ToolWindows.lastId. The cases are corner resizing down to a minimum with the size saved for the
 * next window, body dragging held inside the screen, and minimizing behind a notification,
 * restoring from it, then closing all.
 */
package com.zalrivex.tinyappslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.ui.Window;

/** The floating windows' moves, sizes, minimize and close-all, through the notes window. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {

	@After
	public void closeWindows() {
		// StandOutWindow keeps windows in a static map and ToolWindows.running is static, so
		// without this the next test would inherit these windows and ids.
		ToolWindows.closeAll();
	}

	@Test
	public void cornerResizesAndTheNextWindowOpensAtTheSavedSize() throws Exception {
		Notes notes = ToolWindows.open(R.id.main_note, Notes.class);
		Window first = notes.getWindow(ToolWindows.lastId);
		StandOutLayoutParams params = first.getLayoutParams();
		assertEquals(300, params.width);
		View corner = first.findViewById(R.id.corner);
		ToolWindows.touch(corner, MotionEvent.ACTION_DOWN, 100, 100);
		// dx = -400 - 100 = -500, so 300 - 500 falls below the minimum, and Window.drag holds it
		// at the minimum, which must be 200 for both sides.
		ToolWindows.touch(corner, MotionEvent.ACTION_MOVE, -400, -400);
		assertEquals(200, params.width);
		assertEquals(200, params.height);
		// Deltas count from the down point, not the last move: dx = 50 gives 300 + 50 = 350, dy =
		// 40 gives 200 + 40 = 240.
		ToolWindows.touch(corner, MotionEvent.ACTION_MOVE, 150, 140);
		// Window.drag ignores ACTION_UP; onResize still receives it, and the saved size is checked
		// after it.
		ToolWindows.touch(corner, MotionEvent.ACTION_UP, 150, 140);
		assertEquals(350, params.width);
		assertEquals(240, params.height);
		SharedPreferences prefs = notes.getSharedPreferences("prefs", 0);
		assertEquals(350, prefs.getInt("notes_width", 0));
		assertEquals(240, prefs.getInt("notes_height", 0));

		int firstId = ToolWindows.lastId;
		ToolWindows.open(R.id.main_note, Notes.class);
		// The first window is still open, so the second must get a different id.
		assertNotEquals(firstId, ToolWindows.lastId);
		Window second = notes.getWindow(ToolWindows.lastId);
		assertEquals(350, second.getLayoutParams().width);
		assertEquals(240, second.getLayoutParams().height);
		assertTrue(first.shown && second.shown);
	}

	@Test
	public void bodyDragMovesTheWindowInsideTheScreen() throws Exception {
		Notes notes = ToolWindows.open(R.id.main_note, Notes.class);
		Window window = notes.getWindow(ToolWindows.lastId);
		StandOutLayoutParams params = window.getLayoutParams();
		int x = params.x, y = params.y;
		ToolWindows.touch(window, MotionEvent.ACTION_DOWN, 5, 5);
		// A body drag of 30 pixels down must move y by 30 and leave x unchanged.
		ToolWindows.touch(window, MotionEvent.ACTION_MOVE, 5, 35);
		assertEquals(x, params.x);
		assertEquals(y + 30, params.y);
		// dx = -5010 would push x below zero and dy far past the bottom; the edge-limit flag
		// clamps x to 0 and y to screen height minus window height.
		ToolWindows.touch(window, MotionEvent.ACTION_MOVE, -5000, 5000);
		assertEquals(0, params.x);
		assertEquals(notes.getResources().getDisplayMetrics().heightPixels - params.height, params.y);
	}

	@Test
	public void minimizeRestoresByNotificationAndThePersistentOneClosesAll() throws Exception {
		Notes notes = ToolWindows.open(R.id.main_note, Notes.class);
		int id = ToolWindows.lastId;
		Window window = notes.getWindow(id);
		((EditText) window.findViewById(R.id.notes_input)).setText("kept");
		// hide only acts when the tool sets FLAG_WINDOW_HIDE_ENABLE; it takes the window off the
		// screen and posts a notification.
		ToolWindows.menu(window, R.id.notes_more, R.id.notes_minimize);
		assertFalse(window.shown);

		ToolWindows.restore(Notes.class, id);
		// show reuses a hidden Window rather than making a new one, which is why the typed text
		// survives.
		assertSame(window, notes.getWindow(id));
		assertTrue(window.shown);
		assertEquals("kept", ((EditText) window.findViewById(R.id.notes_input)).getText().toString());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// show cancels the hidden notification, which is posted under the class name and the
		// window's id.
		assertNull(shadowOf(manager).getNotification(Notes.class.getName(), id));

		// A second window makes the close-all below close more than one.
		ToolWindows.open(R.id.main_note, Notes.class);
		int second = ToolWindows.lastId;
		// Each show re-posts the foreground notification; its intent must close every window of
		// the class.
		Notification persistent = shadowOf(notes).getLastForegroundNotification();
		ToolWindows.deliver(Notes.class, shadowOf(persistent.contentIntent).getSavedIntent());
		assertNull(notes.getWindow(id));
		assertNull(notes.getWindow(second));
		// close stops the service once its last window is gone.
		assertTrue(shadowOf(notes).isStoppedBySelf());
	}
}
