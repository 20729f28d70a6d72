/*
 * Draws smooth strokes with square caps and mitred corners, taking each shape's colour and a
 * scaled width and applying the shape's dash style to one reused paint.
 */
package com.selrara.fiinote.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;

public final class PenTool3 extends SmoothStrokeTool implements StrokeAttributes {
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	protected PenTool3() {
		super(19, 10, 60, 30, 128,true, true, true, 17);
		strokePaint.setStyle(Paint.Style.STROKE);  
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setStrokeCap(Paint.Cap.SQUARE);
	}
	
	@Override
	protected final  void drawPathLine(Canvas canvas,Path path){
		canvas.drawPath(path, strokePaint);
	}

	@Override
	protected final  void drawElementLine(Canvas canvas,PathShape shape) {
		strokePaint.setColor(shape.color);  
		// The single paint is reused across shapes, so colour, width and dash effect are set again
		// for each one.
		strokePaint.setStrokeWidth(scaleValue(shape.strokeWidth));
		
		applyDashEffect(shape, strokePaint);
	}

	@Override
	public final float getSize(Element shape) {
		// Reports 1.3 times the stored width, scaled: a width of 10 gives scaleValue(13).
		return scaleValue(((PathShape)shape).strokeWidth * 1.3f); 
	}
}
