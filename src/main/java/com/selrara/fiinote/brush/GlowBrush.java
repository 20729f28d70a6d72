/*
 * Draws a glow stroke as two passes over one path: a wide blurred outer stroke in the shape's
 * colour, then a narrower white core at the tool's alpha. drawElementLine loads both paints for a
 * shape, and drawPathLine draws with whatever state they last received.
 */
package com.selrara.fiinote.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;

public final class GlowBrush extends SmoothStrokeTool{

	private Paint innerPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint outerPaint=new Paint();
	private MaskFilter blurFilter;

	protected GlowBrush() {
		super(8,1, 30,10, 255, true, true, true, 17);
		this.innerPaint.setStyle(Paint.Style.STROKE);
		this.innerPaint.setStrokeJoin(Paint.Join.ROUND);
		this.innerPaint.setStrokeCap(Paint.Cap.ROUND);
		this.outerPaint.setStyle(Paint.Style.STROKE);
		this.outerPaint.setStrokeJoin(Paint.Join.ROUND);
		this.outerPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected final void drawPathLine(Canvas canvas,Path path){
		canvas.drawPath(path, outerPaint);
		canvas.drawPath(path, innerPaint);
	}

	@Override
	protected final void drawElementLine(Canvas canvas,PathShape shape){
		// The outer stroke is 1.8 times the core plus 6dp wide, with a blur radius of the core
		// plus 10dp. A new BlurMaskFilter is created on every call.
		float radius=scaleValue(shape.strokeWidth);
		this.outerPaint.setColor(shape.color);
		blurFilter=new BlurMaskFilter(radius+10*AppSettings.density, BlurMaskFilter.Blur.NORMAL);
		this.outerPaint.setMaskFilter(blurFilter);
		this.outerPaint.setStrokeWidth(radius*1.8f+6*AppSettings.density);
		this.innerPaint.setColor(-1);
		this.innerPaint.setStrokeWidth(radius);
		this.innerPaint.setAlpha(alpha);
		applyDashEffect(shape, innerPaint);
	}

	/**
	 * The extent covers the outer width plus the blur on both sides. At density 1 and a scaled
	 * width of 10, that is 18 + 40 + 6 = 64.
	 */
	@Override
	public final float getSize(Element element) {
		float stroke_width=scaleValue(((PathShape)element).strokeWidth+1);
		return   stroke_width*1.8f +((10*AppSettings.density+stroke_width))*2 + 6*AppSettings.density;
	}

}
