/*
 * Draws marker strokes as a thin core line under a blur mask whose radius follows the stroke
 * width; one paint is configured per stroke and then used to draw the path.
 */
package com.selrara.fiinote.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;

public final class MarkerTool extends SmoothStrokeTool {
	
	private Paint paint = new Paint();

	protected MarkerTool() {
		super(10,10,120,60,255,true,true,true,80);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	@Override
	protected final void drawPathLine(Canvas canvas, Path path) {
		canvas.drawPath(path,paint);
	}

	@Override
	protected final void drawElementLine(Canvas canvas, PathShape line) {
		// Each stroke draws a line one sixth of its width, blurred by half its width but by at
		// least 1; a width of 12 gives a 2-wide line with a blur of 6.
		paint.setColor(line.color);
		paint.setStrokeWidth(line.strokeWidth / 6);
		BlurMaskFilter blur = new BlurMaskFilter(Math.max(line.strokeWidth/2, 1), BlurMaskFilter.Blur.NORMAL);
		paint.setMaskFilter(blur);
		applyDashEffect(line,paint);
		return;
	}

	@Override
	public final float getSize(Element child) {
		// A width of 12 reports (12 + 1) * 1.16 = 15.08.
		return (((PathShape)child).strokeWidth + 1) * 1.16f;
	}
	
}
