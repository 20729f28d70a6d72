package com.gartabex.freenote;

/**
 * Touch state of a stroke: the down point, the last and current points (-1 when none), and the box
 * the stroke covers.
 */
public class PaintData {
	private static final int STILL_RADIUS = 8;
	public int x = -1, y = -1, lastX, lastY, downX, downY;
	public int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
	public boolean pressed, firstStroke;

	public void reset() {
		x = y = -1;
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
		pressed = false;
	}

	public void record(int x, int y) {
		this.x = x;
		this.y = y;
		addPoint(x, y);
	}

	/** True once the pointer has left the spot where it went down, which ends a long press. */
	public boolean isStill() {
		return Math.abs(x - downX) > STILL_RADIUS || Math.abs(y - downY) > STILL_RADIUS;
	}

	public void addPoint(int x, int y) {
		if (x < minX) minX = x;
		if (x > maxX) maxX = x;
		if (y < minY) minY = y;
		if (y > maxY) maxY = y;
	}

	/** Whether the stroke so far spans more than a dot. */
	public boolean hasMoved() {
		return maxX - minX > STILL_RADIUS || maxY - minY > STILL_RADIUS;
	}
}
