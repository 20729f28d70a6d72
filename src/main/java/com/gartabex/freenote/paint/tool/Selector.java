package com.gartabex.freenote.paint.tool;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.gartabex.freenote.draw.brush.Brush;

/**
 * The stroke being painted with the current tool, in content coordinates. selection is the area it
 * covers (right == 0 while empty).
 */
public class Selector {
	public Tool tool;
	public final Rect selection = new Rect();
	public final Path path = new Path();
	private float lastX, lastY;
	private int startX, startY;
	private int points;

	public Selector(Tool tool) {
		this.tool = tool;
	}

	private float halfWidth() {
		return tool instanceof PenTool ? ((PenTool) tool).brush.paint.getStrokeWidth() / 2 + 2 : 2;
	}

	public void press(int x, int y) {
		if (tool instanceof PenTool) tool.code = ((PenTool) tool).brush.kind;
		path.reset();
		path.moveTo(x, y);
		startX = x;
		startY = y;
		lastX = x;
		lastY = y;
		points = 1;
		int w = (int) halfWidth();
		selection.set(x - w, y - w, x + w, y + w);
	}

	/**
	 * Adds a point: pickRect becomes the area of the new segment, and bounds and the selection grow to
	 * cover it. Returns the number of points so far.
	 */
	public int move(Rect bounds, Rect pickRect, int x, int y) {
		int w = (int) halfWidth();
		if (tool instanceof PenTool && ((PenTool) tool).brush.isShape()) {
			// a shape runs from the press point to the finger
			int kind = ((PenTool) tool).brush.kind;
			RectF r = new RectF(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
			path.reset();
			if (kind == Brush.LINE) {
				path.moveTo(startX, startY);
				path.lineTo(x, y);
			} else path.addRect(r, Path.Direction.CW);
			if (kind == Brush.OVAL) {
				path.reset();
				path.addOval(r, Path.Direction.CW);
			}
			pickRect.set((int) r.left - w, (int) r.top - w, (int) r.right + w, (int) r.bottom + w);
			pickRect.union(selection);
		} else {
			float mx = (x + lastX) / 2, my = (y + lastY) / 2;
			path.quadTo(lastX, lastY, mx, my);
			pickRect.set((int) Math.min(lastX, x) - w, (int) Math.min(lastY, y) - w, (int) Math.max(lastX, x) + w,
					(int) Math.max(lastY, y) + w);
		}
		lastX = x;
		lastY = y;
		selection.union(pickRect);
		if (bounds != null) bounds.union(pickRect);
		return ++points;
	}

	public void select(Rect r, boolean keep) {
		if (keep) selection.union(r);
		else selection.set(r);
	}

	public void draw(Canvas canvas, boolean decorations) {
		if (tool instanceof PenTool && !path.isEmpty()) canvas.drawPath(path, ((PenTool) tool).brush.paint);
	}

	/** Paints the stroke onto a canvas of a layer whose top left lies at (left, top). */
	public boolean paintInto(Canvas canvas, int left, int top) {
		if (path.isEmpty()) return false;
		canvas.save();
		canvas.translate(-left, -top);
		draw(canvas, false);
		canvas.restore();
		path.reset();
		return true;
	}
}
