/*
 * PathPoint with a long timestamp, which PathData.read fills for timed paths.
 */
package com.selrara.fiinote.g.c.c.path;

public final class TimedPathPoint extends PathPoint {
	public TimedPathPoint(float x, float y) {
		super(x, y);
	}

	long time;
}
