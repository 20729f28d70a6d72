/*
 * Erases by stroking paths with a transparent paint in SRC transfer mode, so covered pixels are
 * replaced by transparency instead of being blended over. The stroke width comes from each shape,
 * and drawHighlight draws a faint grey preview of a shape's path at its own width.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.colorpicker.BrushPrefs;

public final class EraserTool extends SmoothStrokeTool {
	private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint eraserPaint;

	protected EraserTool(int type){
		super(type,-1000, 1000, -1,255,false, false, true,255);
		eraserPaint = new Paint();
		eraserPaint.setStyle(Paint.Style.STROKE);  
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		eraserPaint.setColor(Color.TRANSPARENT);
		// SRC copies the transparent colour straight into the destination, which clears the pixels
		// rather than leaving them unchanged.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		highlightPaint.setStyle(Paint.Style.STROKE);  
		highlightPaint.setStrokeJoin(Paint.Join.ROUND);
		highlightPaint.setStrokeCap(Paint.Cap.ROUND);
		highlightPaint.setColor(0x22808080);
		
		color = Color.WHITE;
	}
	
	@Override
	public final void applyConfig(int toolType,Context ctx,BrushPrefs config){
		// Colour stays white whatever the preferences; opacity and size are looked up under
		// toolType, with the current values as defaults.
		color = Color.WHITE;
		alpha = config.getOpacity(toolType, getAlpha());
		width = config.getPaintSize(toolType, getWidth());
		cachedKey = -1;
	}
	
	@Override
	protected final void drawPathLine(Canvas canvas,Path path){
		canvas.drawPath(path, eraserPaint);
	}

	@Override
	protected final void drawElementLine(Canvas canvas,PathShape shape) {
	  // A negative width leaves eraserPaint with the width it last had, since the one paint is
	  // reused across shapes.
	  if(shape.strokeWidth >= 0)
		eraserPaint.setStrokeWidth(shape.strokeWidth);
	}
	
	public final void drawHighlight(Canvas canvas,PathShape shape){
		highlightPaint.setStrokeWidth(shape.strokeWidth);  
		canvas.drawPath(shape.path, highlightPaint);
	}
    
	@Override
	public final float getSize(Element shape){
		// Expects a PathShape; any other element type fails the cast.
		return ((PathShape)shape).strokeWidth; 
	}
}
