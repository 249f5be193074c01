/*
 * Serves a fake media store of songs to the music window and drives its play, next, previous,
 * list, repeat, refresh, minimize and close controls. Songs holds the rows in a static list that
 * the tests fill before the window opens. Each row also registers a media info with the shadow
 * player so that the song's path can be played. The tests read the current-track text and the
 * window's MediaPlayer to check what plays.
 */
package com.zalrivex.tinyappslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import wei.mark.standout.ui.Window;

/** The music window, opened from the launcher's music icon, over a media store of songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/** The device's media store: one row per song, whatever the query asks for. */
	public static class Songs extends ContentProvider {
		/**
		 * The list is static, so it outlives a test. openMusic clears it first, and a test may add
		 * rows before a refresh to change what the next query returns.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		static void add(String title, String artist) {
			String path = "/music/" + title + ".mp3";
			// The query ignores the projection's column names, so these six values must match the
			// order and count of the columns the player asks for. MatrixCursor.addRow rejects a
			// row whose length differs from the projection.
			rows.add(new String[] { title, artist, path, title + ".mp3", "60000", "7" });
			// The shadow player only prepares a data source that has registered media info. This
			// gives each song 60000 ms of length.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are whatever the caller projected, and every row is added
			// whatever the selection or order.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	Music music;
	Window window;

	@Before
	public void openMusic() throws Exception {
		Songs.rows.clear();
		Songs.add("beta", "Ann");
		Songs.add("Alpha", "Bob");
		Songs.add("gamma", "Cy");
		// Registering under MediaStore.AUTHORITY routes the window's media-store queries to Songs.
		Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
		music = ToolWindows.open(R.id.main_music, Music.class);
		window = music.getWindow(ToolWindows.lastId);
	}

	@After
	public void closeWindows() {
		ToolWindows.closeAll();
	}

	String track() {
		return ((TextView) window.findViewById(R.id.music_currenttrack)).getText().toString();
	}

	String press(int control) {
		window.findViewById(control).performClick();
		return track();
	}

	@Test
	public void listsPlaysSkipsAndCloses() throws Exception {
		ListView list = (ListView) window.findViewById(R.id.music_listview);
		assertEquals(3, list.getCount());
		// Row titles may be filled after the list is laid out. The loop waits up to 100 tries of
		// 10 ms, running pending work each time, until the first title is not empty.
		for (int tries = 0; tries < 100 && ((TextView) list.getChildAt(0).findViewById(R.id.music_title)).length() == 0; tries++) {
			Thread.sleep(10);
			ToolWindows.idle();
		}
		// "Alpha" heads the list although "beta" was added first, so the window orders the songs
		// by title: Alpha, beta, gamma.
		assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.music_title)).getText().toString());
		assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.music_artist)).getText().toString());
		assertNotNull("no cover: the play art", ((ImageView) list.getChildAt(0).findViewById(R.id.music_albumcover)).getDrawable());

		assertEquals("Alpha", press(R.id.music_play));
		assertTrue(music.player.isPlaying());
		// Next and previous wrap around the list: from Alpha, previous reaches gamma, and next
		// from gamma returns to Alpha.
		assertEquals("beta", press(R.id.music_next));
		assertEquals("Alpha", press(R.id.music_previous));
		assertEquals("gamma", press(R.id.music_previous));
		assertEquals("Alpha", press(R.id.music_next));
		// A second press of play pauses, and a third resumes.
		press(R.id.music_play);
		assertFalse(music.player.isPlaying());
		press(R.id.music_play);
		assertTrue(music.player.isPlaying());

		// Tapping row 1 plays beta.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("beta", track());
		// When a song completes, the next one plays. After the repeat entry is picked, a
		// completion replays gamma and it keeps playing.
		shadowOf(music.player).invokeCompletionListener();
		assertEquals("gamma", track());
		ToolWindows.menu(window, R.id.music_more, R.id.music_repeat);
		shadowOf(music.player).invokeCompletionListener();
		assertEquals("gamma", track());
		assertTrue(music.player.isPlaying());

		Songs.add("delta", "Dee");
		// Refresh re-runs the query, so delta added to the rows makes four entries.
		ToolWindows.menu(window, R.id.music_more, R.id.music_refresh);
		assertEquals(4, list.getCount());

		// Close ends the player and stops the Music service.
		press(R.id.music_close);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music.player).getState());
		assertEquals(Music.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aRestoredWindowKeepsControlOfTheSongThatPlays() throws Exception {
		press(R.id.music_play);
		MediaPlayer playing = music.player;
		// Minimizing keeps the song playing, and the restore brings back the same window.
		ToolWindows.menu(window, R.id.music_more, R.id.music_minimize);
		assertTrue("plays on while minimized", playing.isPlaying());
		ToolWindows.restore(Music.class, ToolWindows.lastId);
		assertTrue(window.shown);

		press(R.id.music_play);
		assertFalse("pause stops the song that plays", playing.isPlaying());
		assertEquals("beta", press(R.id.music_next));
		// The restored window's controls act on the player that was already playing; next reuses
		// that same MediaPlayer object rather than making a new one.
		assertSame(playing, music.player);
		assertTrue(playing.isPlaying());

		press(R.id.music_close);
		// After a close, a newly opened window plays from the first song, Alpha.
		music = ToolWindows.open(R.id.main_music, Music.class);
		window = music.getWindow(ToolWindows.lastId);
		assertEquals("a window after a close gets a working player", "Alpha", press(R.id.music_play));
		assertTrue(music.player.isPlaying());
	}

	@Test
	public void withNoSongsTheControlsPlayNothing() throws Exception {
		// With the rows emptied and refreshed, play, previous and next leave the track text
		// unchanged and start nothing.
		Songs.rows.clear();
		ToolWindows.menu(window, R.id.music_more, R.id.music_refresh);
		String none = track();
		assertEquals(none, press(R.id.music_play));
		assertEquals(none, press(R.id.music_previous));
		assertEquals(none, press(R.id.music_next));
		assertFalse(music.player.isPlaying());

		Songs.add("beta", "Ann");
		ToolWindows.menu(window, R.id.music_more, R.id.music_refresh);
		// After one song is added and refreshed, play starts at that song.
		assertEquals("play starts from the first song", "beta", press(R.id.music_play));
	}
}
