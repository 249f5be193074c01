/*
 * Stand-in for the StandOut floating-window library (no registry here serves it), written from
 * the app's calls only: the window flags that the tools add in getFlags(id).
 */
package wei.mark.standout.constants;

public class StandOutFlags {
	/** Dragging the window's body moves the window. */
	public static final int FLAG_BODY_MOVE_ENABLE = 1;
	/** hide(id) takes the window off the screen and posts a notification that restores it. */
	public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 1;
	/** A move keeps the window inside the screen. */
	public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;
	/** No focus indicator; this stand-in draws none in any case. */
	public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 3;
}
