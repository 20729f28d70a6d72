/*
 * A LinearLayout container that paints its own panel, a rectangle in the mid colour with a
 * foreground-coloured drop shadow. It always shows the arrow pointer icon, and it passes every
 * generic motion event, such as hover or mouse input, to GenericMotionHandler and consumes it.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.stroke.input.GenericMotionHandler;

public class PenBgView extends LinearLayout
{
	private final Paint shadowPaint;
	
	public PenBgView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// LinearLayout skips onDraw by default, so without this line the panel would never be
		// painted.
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);

		shadowPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
		return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		GenericMotionHandler.dispatch(getContext(), event);
		// Returning true stops generic motion events from reaching parent views.
		return true;
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		shadowPaint.setColor(Paints.colorMid);
		shadowPaint.setShadowLayer(4f*AppSettings.density, 2f*AppSettings.density, 2f*AppSettings.density, Paints.colorFg);
			
		// The insets are 2dp at the top and left and 4dp at the bottom and right, which leaves
		// room for the shadow, offset 2dp with a 4dp radius.
		canvas.drawRect(2f*AppSettings.density, 2f*AppSettings.density, getWidth()-4f*AppSettings.density, getHeight()-4f*AppSettings.density,shadowPaint);
	}
}
