/*
 * Stand-in for the StandOut floating-window library (no registry here serves it), written from
 * the app's calls only: the floating window, a frame around the content frame that the tool fills.
 */
package wei.mark.standout.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends FrameLayout {
	/** The file name that Notes and Paint remember for this window. */
	public String notes_filename;
	/** Whether the window is on the screen; a hidden window keeps its state off it. */
	public boolean shown;

	private final StandOutWindow service;
	private final int id;
	private float downX, downY;
	private int startX, startY, startWidth, startHeight;

	public Window(StandOutWindow service, int id) {
		super(service);
		this.service = service;
		this.id = id;
		// The app's R is not visible here, so its ids are found by name.
		FrameLayout content = new FrameLayout(service);
		content.setId(idOf("content"));
		addView(content);
		service.createAndAttachView(id, content);
		setLayoutParams(service.getParams(id, this));

		int flags = service.getFlags(id);
		if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
			content.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					drag(event, false);
					return true;
				}
			});
		}
		View corner = findViewById(idOf("corner"));
		if (corner != null) {
			corner.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					drag(event, true);
					Window.this.service.onResize(Window.this.id, Window.this, view, event);
					return true;
				}
			});
		}
	}

	private int idOf(String name) {
		return getResources().getIdentifier(name, "id", getContext().getPackageName());
	}

	@Override
	public StandOutLayoutParams getLayoutParams() {
		return (StandOutLayoutParams) super.getLayoutParams();
	}

	/** Moves the window, or resizes it from its corner, by the finger's way since it went down. */
	private void drag(MotionEvent event, boolean resize) {
		StandOutLayoutParams params = getLayoutParams();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
			downY = event.getRawY();
			startX = params.x;
			startY = params.y;
			startWidth = params.width;
			startHeight = params.height;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int dx = (int) (event.getRawX() - downX);
			int dy = (int) (event.getRawY() - downY);
			if (resize) {
				params.width = Math.max(params.minWidth, startWidth + dx);
				params.height = Math.max(params.minHeight, startHeight + dy);
			} else {
				params.x = startX + dx;
				params.y = startY + dy;
				if ((service.getFlags(id) & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
					params.x = Math.max(0, Math.min(params.x, service.getResources().getDisplayMetrics().widthPixels - params.width));
					params.y = Math.max(0, Math.min(params.y, service.getResources().getDisplayMetrics().heightPixels - params.height));
				}
			}
			service.updateViewLayout(this, params);
		}
	}

	/** A touch inside takes the keyboard focus, one outside gives it back to the screen below. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		StandOutLayoutParams params = getLayoutParams();
		int flags = params.flags;
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		if (flags != params.flags) {
			service.updateViewLayout(this, params);
		}
		return super.dispatchTouchEvent(event);
	}
}
