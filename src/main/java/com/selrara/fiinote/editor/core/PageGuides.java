package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.selrara.fiinote.config.Paints;

/**
 * Guide lines of the page in pen mode. A straight line can be turned into a vertical (x1, x2) or
 * a horizontal (y1, y2) guide, in page coordinates; -Float.MAX_VALUE leaves a guide unset. While
 * visible, the set guides are drawn across the page.
 */
public final class PageGuides {
	public float x1 = -Float.MAX_VALUE, x2 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE, y2 = -Float.MAX_VALUE;
	public boolean visible;
	private final Rect clip = new Rect();

	public final void setGuideX1(float x) {
		x1 = x;
	}

	public final void setGuideX2(float x) {
		x2 = x;
	}

	public final void setGuideY1(float y) {
		y1 = y;
	}

	public final void setGuideY2(float y) {
		y2 = y;
	}

	public final void setGuidesVisible(boolean visible) {
		this.visible = visible;
	}

	/** Draws the set guides across the clip of canvas, which is in page coordinates. */
	final void draw(Canvas canvas) {
		if (!visible || !canvas.getClipBounds(clip))
			return;
		for (float x : new float[] { x1, x2 })
			if (x > -Float.MAX_VALUE)
				canvas.drawLine(x, clip.top, x, clip.bottom, Paints.dashPaint);
		for (float y : new float[] { y1, y2 })
			if (y > -Float.MAX_VALUE)
				canvas.drawLine(clip.left, y, clip.right, y, Paints.dashPaint);
	}
}
