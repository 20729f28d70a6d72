/*
 * FrameLayout that paints its whole area with one fill color and draws a single vertical stroke
 * along its left or right edge, chosen once in the constructor; setFillColor swaps the fill and
 * forces a redraw.
 */
package com.selrara.fiinote.leftmenu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.FrameLayout;

import com.selrara.fiinote.config.AppSettings;

public final class EdgeLineLayout extends FrameLayout {
	public Paint linePaint=new Paint();
	private boolean leftSide;
	private RectF bounds=new RectF();
	private int fillColor;
	@SuppressLint("NewApi")
	public EdgeLineLayout(Context context,boolean leftSide,int color) {
		super(context);
	    // ViewGroups skip onDraw by default, so without this neither the fill nor the edge line
	    // would be painted.
	    setWillNotDraw(false);
	    setDrawingCacheEnabled(false);
	    this.fillColor = color;
	    this.leftSide=leftSide;
		linePaint.setColor(0x80808080);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(AppSettings.fdensity2);
	}
	
	public void setFillColor(int color)
	{
	    this.fillColor = color;
	    invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(fillColor);
		if(leftSide) {
			// The stroke is centred on its x, so offsetting by half its width keeps the whole line
			// inside the view: a 2 px stroke sits at x=1 and covers 0 to 2.
			canvas.drawLine(AppSettings.fdensity2/2.0F,0,AppSettings.fdensity2/2.0F,getHeight(),linePaint);
		}
		else {
			canvas.drawLine(getWidth()-AppSettings.fdensity2/2.0F,0,getWidth()-AppSettings.fdensity2/2.0F,getHeight(),linePaint);
		}

	}
	@SuppressLint("NewApi")
	@Override
	@TargetApi(24)
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
		// Shows the arrow pointer anywhere over this view on API 24 and later.
		return PointerIcon.getSystemIcon(getContext(),PointerIcon.TYPE_ARROW);
	}
}
