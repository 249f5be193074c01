/*
 * Keeps a drawing as a list of touch points plus an optional loaded bitmap, and repaints all of it
 * on every onDraw. Each single-pointer touch sample is appended as a Point carrying the current
 * color and thickness. Each ACTION_DOWN also records that point's 1-based position in ausnahmen,
 * marking the start of a stroke. onDraw joins neighbouring points with lines except into stroke
 * starts, undo cuts the list back to the last start, and save writes the drawing cache as a PNG
 * under the Tiny Paint folder on external storage.
 */
package com.zalrivex.tinyappslite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PaintView extends View {

	Bitmap bild;
	/**
	 * Holds Point objects and, after load, the bitmap itself as the first element, so elements are
	 * compared with bild before being cast.
	 */
	ArrayList points;
	/**
	 * Ascending 1-based positions in points where strokes begin. onDraw draws no line into these
	 * points, and undo truncates back to the last one.
	 */
	ArrayList<Integer> ausnahmen;
	android.graphics.Paint paint;
	Canvas c;
	boolean down = false;
	int thickness = 4;
	float x, y;
	boolean loaded = false;
	Context context;

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		points = new ArrayList();
		ausnahmen = new ArrayList<Integer>();
		paint = new android.graphics.Paint();
		paint.setAntiAlias(true);
		paint.setStyle(android.graphics.Paint.Style.FILL);

		// save compresses the drawing cache to PNG. Its transparent background leaves unpainted
		// pixels transparent.
		setDrawingCacheEnabled(true);
		setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		String color = getDefaultColor();
		paint.setColor(Color.parseColor(color));

	}

	public String getDefaultColor() {
		SharedPreferences prefs = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		// Falls back to white when no color has been stored.
		return prefs.getString("defaultcolor", "#FFFFFF");
	}

	public void setDefaultColor(String color) {

		SharedPreferences prefs = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		prefs.edit().putString("defaultcolor", color).commit();

	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		this.c = c;
		
		// The loop below changes the paint color for each point, so the pen color is saved here
		// and restored at the end. Without this, new strokes would take the color of the last
		// point drawn.
		int wiederherstellung = paint.getColor();

		if (loaded == false) {
			// The loop starts at 1 so each step handles a pair of elements; with fewer than two
			// elements nothing is drawn.
			for (int i = 1; i >= 1 && i <= points.size() - 1; i++) {
				
				// A loaded list starts [bild, placeholder]. The bitmap is drawn at the origin, and
				// i++ skips the placeholder point.
				if (points.get(i-1) == bild) {
					c.drawBitmap(bild, 0, 0, paint);
					i++;
				} else {
					Point p1 = (Point) points.get(i);
					Point p2 = (Point) points.get(i - 1);

					paint.setColor(p1.pcolor);
					// A point whose position is in ausnahmen begins a stroke, so only its dot is
					// drawn, with no line from the previous stroke's last point.
					if (ausnahmen.contains(p1.pstelle) == false) {
						paint.setStrokeWidth(p1.pdicke);
						paint.setColor(p1.pcolor);
						c.drawLine(p2.px, p2.py, p1.px, p1.py, paint);
					}
					// The radius is half the width by integer division: the default thickness of 4
					// gives 2, and 5 would also give 2.
					c.drawCircle(p1.px, p1.py, p1.pdicke / 2, paint);
				}
			}
		} 
		
		paint.setColor(wiederherstellung);
	}
	
	class Point {

		float px;
		float py;
		int pcolor;
		int pdicke;
		/**
		 * The 1-based position the point had in points when it was created, compared against
		 * entries in ausnahmen.
		 */
		int pstelle;

		public Point(float x, float y, int color, int dicke, int stelle) {
			px = x;
			py = y;
			pcolor = color;
			pdicke = dicke;
			pstelle = stelle;
		}

	}

	public void save(String filename) {

		File folder = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Tiny Apps/Tiny Paint");
		if (folder.exists() == false) {
			folder.mkdirs();
		}
		
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Tiny Apps/Tiny Paint/" + filename + ".png");
		// An existing file is never written over; Paint deletes it first when overwrite is ticked.
		if (file.exists() == false) {

			try (FileOutputStream out = new FileOutputStream(file)) {
				// The drawing cache holds the view as shown, so the PNG matches the view's size
				// and keeps a transparent background.
				getDrawingCache()
						.compress(Bitmap.CompressFormat.PNG, 100, out);
				Toast.makeText(getContext(), "Painting saved as " + filename,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.e("Error--------->", e.toString());
				Toast.makeText(getContext(), "Choose another filename!", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getContext(), "Choose another filename!", Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean doesExist(String filename) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Tiny Apps/Tiny Paint/" + filename + ".png");
		return file.exists();
	}
	
	public void delete(String filename) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Tiny Apps/Tiny Paint/" + filename + ".png");
		file.delete();
	}

	public void putze() {
		// bild stays set but is no longer in points, so it is no longer drawn.
		points.clear();
		ausnahmen.clear();
		invalidate();

	}

	public void load(String filepath) {
		points.clear();
		ausnahmen.clear();
		bild = BitmapFactory.decodeFile(filepath);
		// A missing or unreadable file leaves the canvas empty.
		if (bild == null) {
			Toast.makeText(getContext(), "Failed to open this file. Did you delete it?", Toast.LENGTH_SHORT).show();
			invalidate();
			return;
		}
		points.add(bild);
		// The placeholder is built while points holds one element, so its position is 2, and 2 is
		// then recorded as a stroke start that undo can cut back to.
		points.add(new Point(1, 1, 0, 1, points.size() + 1));
		ausnahmen.add(points.size());
		invalidate();

	}

	public void undo() {

		// When only the bitmap and its placeholder remain, undo removes the loaded picture itself
		// and sets bild to null.
		if (points.size()==2 && points.contains(bild)) {
				points.clear();
				ausnahmen.clear();
				bild = null;
				invalidate();
			
		}
		
		if (ausnahmen.size() != 0) {
			ArrayList ausweichliste = new ArrayList();
			// Keeps the first L-1 elements, where L is the last stroke start. With ausnahmen [1,
			// 4] and six points, L is 4, so points 1 to 3 remain and 4 is dropped; with [1] the
			// list becomes empty.
			for (int i = 1; i < ausnahmen.get(ausnahmen.size() - 1); i++) {
				ausweichliste.add(points.get(i - 1));
			}

			points.clear();

			ausnahmen.remove(ausnahmen.size() - 1);

			points = ausweichliste;
			invalidate();
		}
	}

	public void changeColor(String color) {
		paint.setColor(Color.parseColor(color));
		// Persisting the color makes it the starting color of the next PaintView constructed.
		setDefaultColor(color);
	}

	public void changeThickness(int pDicke) {
		thickness = pDicke;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Samples with two or more pointers are ignored. Move and up events from one pointer are
		// appended just as down events are.
		if (e.getPointerCount() == 1) {
			x = e.getX();
			y = e.getY();
			Point point = new Point(x, y, paint.getColor(), thickness,
					points.size() + 1);
			points.add(point);

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				ausnahmen.add(points.size());
			}

			invalidate();
		}
		// Returning true keeps the view receiving the rest of the gesture.
		return true;

	}

}
