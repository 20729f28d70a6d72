package android.support.v4.view;

import android.view.MotionEvent;

/**
 * Stand-in: the short name under which the app reads a pointer id; hands on to the support
 * library's MotionEventCompat.
 */
public final class w {

	/** Id of the pointer at index. */
	public static int b(MotionEvent event, int pointerIndex) {
		return MotionEventCompat.getPointerId(event, pointerIndex);
	}
}
