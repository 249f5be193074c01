/*
 * Drives the paint window: strokes made with touch events, then undo, the colour grid, clear, and
 * saving, opening and deleting .png pictures. The canvas keeps its drawing as the points list,
 * which holds the stroke points and, after an open, a Bitmap. Save and open pages replace the
 * canvas inside paint_body, and they reuse the notes save helper because they share its layout.
 */
package com.zalrivex.tinyappslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import wei.mark.standout.ui.Window;

/** The paint window, opened from the launcher's paint icon. */
@RunWith(RobolectricTestRunner.class)
public class PaintTest {
	File folder;
	Window window;
	PaintView canvas;

	@Before
	public void openPaint() throws Exception {
		folder = ToolWindows.folder("Tiny Paint");
		window = ToolWindows.open(R.id.main_paint, Paint.class).getWindow(ToolWindows.lastId);
		canvas = (PaintView) window.findViewById(R.id.paint_canvas);
	}

	@After
	public void closeWindows() {
		ToolWindows.closeAll();
	}

	/**
	 * Each stroke sends down, move and up events, adding three entries to the canvas's points.
	 */
	void stroke(float x, float y) {
		ToolWindows.touch(canvas, MotionEvent.ACTION_DOWN, x, y);
		ToolWindows.touch(canvas, MotionEvent.ACTION_MOVE, x + 10, y + 10);
		ToolWindows.touch(canvas, MotionEvent.ACTION_UP, x + 20, y + 20);
	}

	LinearLayout page(int entry) {
		ToolWindows.menu(window, R.id.paint_more, entry);
		return (LinearLayout) ((RelativeLayout) window.findViewById(R.id.paint_body)).getChildAt(0);
	}

	@Test
	public void strokesUndoColourAndClear() throws Exception {
		stroke(10, 10);
		stroke(50, 50);
		// Two strokes give 2 × 3 = 6 points. Undo removes the last stroke's three, leaving 3.
		assertEquals(6, canvas.points.size());
		ToolWindows.menu(window, R.id.paint_more, R.id.paint_undo);
		assertEquals(3, canvas.points.size());

		ToolWindows.menu(window, R.id.paint_more, R.id.paint_color);
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.paint_colorgrid);
		// The colour popup's grid holds 40 colours, and item 5 is "#AC2B16".
		assertEquals(40, grid.getCount());
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		assertEquals(Color.parseColor("#AC2B16"), canvas.paint.getColor());
		stroke(90, 90);
		// After the undo, the three points left are 0 to 2, so the new stroke fills 3 to 5. Point
		// 5 carries the colour chosen before it.
		assertEquals(Color.parseColor("#AC2B16"), ((PaintView.Point) canvas.points.get(5)).pcolor);

		// A second paint window starts with the colour picked in the first.
		ToolWindows.open(R.id.main_paint, Paint.class);
		PaintView next = (PaintView) ToolWindows.running.get(Paint.class).getWindow(ToolWindows.lastId)
				.findViewById(R.id.paint_canvas);
		assertEquals(Color.parseColor("#AC2B16"), next.paint.getColor());

		ToolWindows.menu(window, R.id.paint_more, R.id.paint_clear);
		assertTrue(canvas.points.isEmpty());
	}

	@Test
	public void saveOpenAndDeletePictures() throws Exception {
		stroke(10, 10);
		LinearLayout page = page(R.id.paint_save);
		NotesTest.save(page, "pic", false);
		File pic = new File(folder, "pic.png");
		assertTrue(pic.exists());
		assertEquals("Painting saved as pic", ShadowToast.getTextOfLatestToast());
		assertSame(canvas, ((RelativeLayout) window.findViewById(R.id.paint_body)).getChildAt(0));

		page = page(R.id.paint_save);
		NotesTest.save(page, "pic", false);
		assertEquals("Choose another filename", ShadowToast.getTextOfLatestToast());
		NotesTest.save(page, "pic", true);
		assertEquals("Painting saved as pic", ShadowToast.getTextOfLatestToast());

		// Clearing the current name makes the later check show that opening the picture sets it.
		window.notes_filename = null;
		ListView list = (ListView) page(R.id.paint_open).getChildAt(0);
		assertEquals(1, list.getCount());
		assertEquals("pic.png", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.notes_name)).getText());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// An opened picture becomes the first entry of points, as a Bitmap.
		assertTrue(canvas.points.get(0) instanceof Bitmap);
		assertEquals("pic", window.notes_filename);

		list = (ListView) page(R.id.paint_open).getChildAt(0);
		ToolWindows.idle();
		// Only pic.png is listed, so the long press is on row 0, after a layout pass fills the
		// list's children.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.recorder_delete).performClick();
		assertFalse(pic.exists());
	}

	@Test
	public void aPictureThatCannotBeReadOpensAnEmptyCanvas() throws Exception {
		stroke(10, 10);
		Files.write(new File(folder, "broken.png").toPath(), new byte[] { 1 });
		// With invalid data disallowed, the one-byte file cannot be decoded. The open shows the
		// failure toast and empties the canvas, removing the earlier stroke.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ListView list = (ListView) page(R.id.paint_open).getChildAt(0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Failed to open this file. Did you delete it?", ShadowToast.getTextOfLatestToast());
		assertTrue(canvas.points.isEmpty());
	}
}
