/*
 * Drives the recorder window against a folder of .3gp files: naming, starting and stopping a
 * recording, listing, playing and deleting files, and the empty-list text. The start button's
 * label switches between "start" and "stop", and the tests read that label to tell the state.
 * Microphone is a MediaRecorder shadow, used only by the test that applies it with Config. It can
 * refuse a start or a stop, so the test can check how the window recovers.
 */
package com.zalrivex.tinyappslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import wei.mark.standout.ui.Window;

/** The recorder window, opened from the launcher's recorder icon. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	/**
	 * The device's recorder: a started one creates its file, a busy microphone refuses to start,
	 * and a stop before any audio or before a start fails, as on Android.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Picks the call that fails: "start", "stop", or null for neither. It is static, so the
		 * test changes it between taps.
		 */
		static String refuses;

		@Implementation
		protected void start() {
			if ("start".equals(refuses)) {
				throw new RuntimeException("start failed.");
			}
			super.start();
			try {
				// A started recording creates its file at the output path, so the tests can check
				// whether the window later keeps it or deletes it.
				new File(getOutputPath()).createNewFile();
			} catch (IOException e) {
				// A file that cannot be created ends the test instead of being ignored.
				throw new AssertionError(e);
			}
		}

		@Implementation
		protected void stop() {
			// A stop in any state other than recording throws IllegalStateException, as
			// MediaRecorder does.
			if (getState() != STATE_RECORDING) {
				throw new IllegalStateException("stop called in state " + getState());
			}
			if ("stop".equals(refuses)) {
				throw new RuntimeException("stop failed.");
			}
			super.stop();
		}
	}

	@After
	public void closeWindows() {
		ToolWindows.closeAll();
	}

	@Test
	public void recordsListsPlaysDeletesAndCloses() throws Exception {
		File folder = ToolWindows.folder("Tiny Recorder");
		File talk = new File(folder, "talk.3gp");
		Files.write(talk.toPath(), new byte[] { 1 });
		Files.write(new File(folder, "Alarm.3gp").toPath(), new byte[] { 1 });
		Recorder recorder = ToolWindows.open(R.id.main_recorder, Recorder.class);
		Window window = recorder.getWindow(ToolWindows.lastId);
		ListView list = (ListView) window.findViewById(R.id.recorder_listview);
		// Alarm.3gp is row 0 and talk.3gp is row 1, so the list is ordered by name.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("talk.3gp", ((TextView) row.findViewById(R.id.recordings_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.recorder_lastedit)).getText().length() > 0);

		EditText name = (EditText) window.findViewById(R.id.recorder_filename);
		Button start = (Button) window.findViewById(R.id.recorder_start);
		// The name of an existing recording is refused, and the button stays "start".
		name.setText("talk");
		start.performClick();
		assertEquals("Choose another filename!", ShadowToast.getTextOfLatestToast());
		assertEquals("start", start.getText().toString());

		// An empty name is replaced with a timestamp in the form
		// digits-digits-digits_digits-digits-digits.
		name.setText("");
		start.performClick();
		assertTrue(name.getText().toString().matches("\\d+-\\d+-\\d+_\\d+-\\d+-\\d+"));
		assertEquals("stop", start.getText().toString());
		// While recording, the name field and the list are disabled; a stop enables them again.
		assertFalse(name.isEnabled() || list.isEnabled());
		start.performClick();
		assertEquals("start", start.getText().toString());
		assertTrue(name.isEnabled() && list.isEnabled());
		assertEquals("Recording successful!", ShadowToast.getTextOfLatestToast());

		// Registering media info for talk.3gp lets the shadow player prepare it when the row is
		// tapped.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talk.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		list.performItemClick(row, 1, 1);
		assertTrue(recorder.mp.isPlaying());

		// A layout pass is needed for getChildAt(1) to return talk's row before the long press.
		ToolWindows.idle();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.recorder_delete).performClick();
		assertFalse(talk.exists());
		assertEquals(1, list.getCount());

		// Delete all closes the window and stops the Recorder service.
		ToolWindows.menu(window, R.id.recorder_more, R.id.recorder_deleteall);
		assertNull(recorder.getWindow(ToolWindows.lastId));
		assertEquals(Recorder.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void noRecordingsTextShowsUntilARecordingIsListed() throws Exception {
		File folder = ToolWindows.folder("Tiny Recorder");
		Recorder recorder = ToolWindows.open(R.id.main_recorder, Recorder.class);
		Window window = recorder.getWindow(ToolWindows.lastId);
		ListView list = (ListView) window.findViewById(R.id.recorder_listview);
		ViewGroup body = (ViewGroup) window.findViewById(R.id.recorder_submain);
		// The child count before the minimize is compared after the restore, to show that the
		// restore adds no second empty text.
		int views = body.getChildCount();
		ToolWindows.menu(window, R.id.recorder_more, R.id.recorder_minimize);
		ToolWindows.restore(Recorder.class, ToolWindows.lastId);
		assertEquals("a restore keeps one text", views, body.getChildCount());
		TextView empty = (TextView) list.getEmptyView();
		assertEquals("no recordings yet", empty.getText().toString());
		assertTrue(empty.isShown());
		assertFalse(list.isShown());

		((EditText) window.findViewById(R.id.recorder_filename)).setText("first");
		Button start = (Button) window.findViewById(R.id.recorder_start);
		start.performClick();
		// The microphone's recording, which Robolectric's MediaRecorder does not write.
		Files.write(new File(folder, "first.3gp").toPath(), new byte[] { 1 });
		start.performClick();
		// After the stop the list holds the new file, and the list takes the empty text's place.
		assertEquals(1, list.getCount());
		assertTrue(list.isShown());
		assertFalse(empty.isShown());
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aStartOrStopThatFailsLeavesTheRecorderReady() throws Exception {
		File folder = ToolWindows.folder("Tiny Recorder");
		Recorder recorder = ToolWindows.open(R.id.main_recorder, Recorder.class);
		Window window = recorder.getWindow(ToolWindows.lastId);
		EditText name = (EditText) window.findViewById(R.id.recorder_filename);
		name.setText("talk");
		Button start = (Button) window.findViewById(R.id.recorder_start);
		Microphone.refuses = "start";
		// A refused start leaves the button as "start".
		start.performClick();
		assertEquals("start", start.getText().toString());

		Microphone.refuses = "stop";
		start.performClick();
		assertEquals("a busy microphone leaves the next tap a start", "stop", start.getText().toString());
		// The stop fails, so the window shows the failure toast and releases the recorder.
		// talk.3gp, which Microphone created at start, no longer exists, so the window deleted it.
		start.performClick();
		assertEquals("start", start.getText().toString());
		assertEquals("Recording failed!", ShadowToast.getTextOfLatestToast());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder.recorder).getState());
		assertFalse("no file without audio", new File(folder, "talk.3gp").exists());

		Microphone.refuses = null;
		// With no refusal, a start and a stop succeed and keep the file.
		start.performClick();
		start.performClick();
		assertEquals("Recording successful!", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(folder, "talk.3gp").exists());

		Microphone.refuses = "stop";
		name.setText("quick");
		start.performClick();
		// A close while recording still leaves the recorder released, even though its stop throws.
		window.findViewById(R.id.recorder_close).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder.recorder).getState());
	}
}
