package android.support.v4.view;

import android.view.VelocityTracker;

/**
 * Stand-in: the short name under which the app reads a pointer's velocity; hands on to the
 * support library's VelocityTrackerCompat.
 */
public final class ab {

	/** Horizontal velocity of the pointer. */
	public static float a(VelocityTracker tracker, int pointerId) {
		return VelocityTrackerCompat.getXVelocity(tracker, pointerId);
	}
}
