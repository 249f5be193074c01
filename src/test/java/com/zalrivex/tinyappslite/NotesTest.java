/*
 * Drives the notes window's save, open, delete, paste and copy through its more menu against a
 * real folder of .txt files. Picking save or open puts a page in place of the editor as the first
 * child of the notes body, and a finished action puts the editor back. save() and read() are also
 * used by the paint tests, which reuse the same save page.
 */
package com.zalrivex.tinyappslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wei.mark.standout.ui.Window;

/** The notes window, opened from the launcher's notes icon. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	File folder;
	Window window;

	@Before
	public void openNotes() throws Exception {
		// The folder is where the window keeps its notes as name.txt files, checked here with
		// plain file reads.
		folder = ToolWindows.folder("Tiny Notes");
		window = ToolWindows.open(R.id.main_note, Notes.class).getWindow(ToolWindows.lastId);
	}

	@After
	public void closeWindows() {
		ToolWindows.closeAll();
	}

	EditText input() {
		return (EditText) window.findViewById(R.id.notes_input);
	}

	/** The page that the menu entry put in the editor's place. */
	LinearLayout page(int entry) {
		// The page is read as child 0 of notes_body, so it must replace the editor rather than be
		// added beside it.
		ToolWindows.menu(window, R.id.notes_more, entry);
		return (LinearLayout) ((RelativeLayout) window.findViewById(R.id.notes_body)).getChildAt(0);
	}

	/** Fills the save page (name, overwrite box, then the save and cancel buttons) and taps save. */
	static void save(LinearLayout page, String name, boolean overwrite) {
		((EditText) page.getChildAt(0)).setText(name);
		((CheckBox) page.getChildAt(1)).setChecked(overwrite);
		((LinearLayout) page.getChildAt(2)).getChildAt(0).performClick();
	}

	static String read(File file) throws Exception {
		// Reads the whole file as UTF-8 so its text can be compared with what was typed.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void saveKeepsTheNameAndRefusesTakenOrEmptyNames() throws Exception {
		input().setText("first text");
		save(page(R.id.notes_save), "b", false);
		assertEquals("first text", read(new File(folder, "b.txt")));
		assertEquals("Note saved as b", ShadowToast.getTextOfLatestToast());
		// After a successful save the editor is back in place of the page.
		assertSame(input(), ((RelativeLayout) window.findViewById(R.id.notes_body)).getChildAt(0));

		input().setText("second text");
		LinearLayout page = page(R.id.notes_save);
		// The save page is prefilled with the name of the last save.
		assertEquals("b", ((EditText) page.getChildAt(0)).getText().toString());
		save(page, "b", false);
		// A taken name without overwrite is refused, and the file keeps its old text.
		assertEquals("Choose another filename", ShadowToast.getTextOfLatestToast());
		assertEquals("first text", read(new File(folder, "b.txt")));
		// An empty name is refused and never writes a file named ".txt".
		save(page, "", false);
		assertEquals("Choose another filename", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(folder, ".txt").exists());
		save(page, "b", true);
		assertEquals("second text", read(new File(folder, "b.txt")));
		// A name that points into a folder that does not exist makes the write fail and shows the
		// failure toast.
		save(page(R.id.notes_save), "no folder/c", false);
		assertEquals("Failed to save this note", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openListsNotesLoadsOneAndDeletesOne() throws Exception {
		Files.write(new File(folder, "c.txt").toPath(), "third".getBytes());
		Files.write(new File(folder, "a.txt").toPath(), "first\nline".getBytes());
		Files.write(new File(folder, "B.txt").toPath(), "second".getBytes());

		ListView list = (ListView) page(R.id.notes_open).getChildAt(0);
		assertEquals(3, list.getCount());
		// The notes are listed as a, B, c, so the order ignores case. A plain String sort would
		// put "B.txt" first, because 'B' (66) sorts before 'a' (97).
		String[] names = { "a.txt", "B.txt", "c.txt" };
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.notes_name)).getText().toString());
			@SuppressWarnings("deprecation")
			String date = new java.sql.Date(new File(folder, names[i]).lastModified()).toGMTString();
			assertEquals(date, ((TextView) row.findViewById(R.id.notes_lastedit)).getText().toString());
		}
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Each line of the loaded note ends with a newline, so "first\nline" comes back as
		// "first\nline\n".
		assertEquals("first\nline\n", input().getText().toString());
		// Opening a note stores its name without the .txt extension as the window's current name.
		assertEquals("a", window.notes_filename);

		list = (ListView) page(R.id.notes_open).getChildAt(0);
		// Running the pending work lays out the list, so getChildAt(1) returns the row for B.txt.
		ToolWindows.idle();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.recorder_delete).performClick();
		assertFalse(new File(folder, "B.txt").exists());
		assertEquals("file deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pasteInsertsTheClipboardAtTheCursor() {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText("X");
		input().setText("abcd");
		// With the cursor at 2, paste puts the clipboard text there: "ab" + "X" + "cd".
		input().setSelection(2);
		ToolWindows.menu(window, R.id.notes_more, R.id.notes_paste);
		assertEquals("abXcd", input().getText().toString());
		input().setText("copied");
		ToolWindows.menu(window, R.id.notes_more, R.id.notes_copy);
		assertEquals("copied", clipboard.getText().toString());
	}
}
