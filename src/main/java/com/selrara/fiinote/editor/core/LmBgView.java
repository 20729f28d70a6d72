/*
 * A LinearLayout that paints its own frame, inset by half a density unit. It fills with a colour
 * contrasting the shared foreground (white when the foreground is black, black otherwise), then
 * draws the same rectangle with the dot paint in the foreground colour. Generic motion events such
 * as hover are forwarded to GenericMotionHandler and consumed.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.stroke.input.GenericMotionHandler;

public class LmBgView extends LinearLayout{

	public LmBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default; without this the frame is never painted.
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}
	@Override
	public void onDraw(Canvas canvas) {

		Paints.solidFillPaint.setColor(Paints.colorFg==Color.BLACK?Color.WHITE:Color.BLACK);
		canvas.drawRect(AppSettings.density*0.5f,AppSettings.density*0.5f,getWidth()-AppSettings.density*0.5f, getHeight()-AppSettings.density*0.5f, Paints.solidFillPaint);
		Paints.dotPaint.setColor(Paints.colorFg);
		canvas.drawRect(AppSettings.density*0.5f,AppSettings.density*0.5f,getWidth()-AppSettings.density*0.5f,getHeight()-AppSettings.density*0.5f, Paints.dotPaint);
	}
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		GenericMotionHandler.dispatch(getContext(), event);
		return true;
	}
	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
		return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
	}
}
