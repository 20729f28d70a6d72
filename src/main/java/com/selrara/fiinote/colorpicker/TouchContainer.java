/*
 * Base strip of image children that handles touch itself and passes the child under the finger to
 * onItemPressed. A press draws a translucent highlight. Once a drag counts as horizontal, every
 * later move or lift reports the child under the current x, so sliding across the strip reports
 * each child in turn. A mostly vertical drag cancels the press and ignores the rest of the
 * gesture.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public abstract class TouchContainer extends LinearLayout {

	public TouchContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWillNotDraw(false);
		setDrawingCacheEnabled(false);

	}

	/**
	 * Panel that subclasses call back into; it is set through setListener, and PenViewContainer
	 * uses it when no image listener is set.
	 */
	protected ColorPickerPanel listener;
	protected abstract void onItemPressed(ImageView child);

	final public void setListener(ColorPickerPanel listener) {
		this.listener = listener;
	}

	@Override
	public void onDraw(Canvas g){
		if(isPressed()){
			// The highlight is inset by half a dp on every side.
			Paints.dotPaint.setColor(0x9A33B5E5);
			g.drawRect(AppSettings.density/2, AppSettings.density/2, getWidth()
					-AppSettings.density/2, getHeight()-AppSettings.density/2, Paints.dotPaint);
		}
	}

	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
		return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_HAND);
	}

	private int downX, downY;
	private boolean horizontalDrag;
	private boolean cancelled;
	
	private Rect hitRect=new Rect();

	// a mostly vertical drag cancels the press; otherwise the child under the touch is picked
	@Override
	public boolean onTouchEvent(MotionEvent e) {

		// A disabled strip still consumes every event but does nothing with it.
		if(!isEnabled())
			return true;
		final int action = e.getAction();

		final int count = getChildCount();
		final int x = (int) e.getX();
		final int y = (int) e.getY();

		// A down event starts a fresh gesture and clears cancelled; after a cancel, later events
		// return false until the next down.
		if (action == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			downX = x;
			downY = y;
			cancelled = false;
			// When the parent is no taller than its own parent, every drag counts as horizontal
			// from the start, and ancestors are asked not to intercept.
			horizontalDrag = ((View) getParent()).getHeight() <= ((View) getParent().getParent()).getHeight();
			if (horizontalDrag)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		} else if (cancelled)
			return false;

		if ((action == MotionEvent.ACTION_MOVE)) {
			// The slop is 10 dp, for example 20 px at density 2; whichever axis exceeds it first,
			// while it also dominates, decides between claiming the drag and cancelling it.
			if (!horizontalDrag && !cancelled && Math.abs(x - downX) > Math.abs(y - downY) && Math.abs(x - downX) > 10 * AppSettings.density) {
				horizontalDrag = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (!horizontalDrag && !cancelled && Math.abs(x - downX) < Math.abs(y - downY) && Math.abs(y - downY) > 10 * AppSettings.density) {
				cancelled = true;
				setPressed(false);
				return true;
			} else if (!horizontalDrag)
				return true;
		}

		if (action == MotionEvent.ACTION_CANCEL) {
			setPressed(false);
			return true;
		}
		if (action == MotionEvent.ACTION_UP) {
			setPressed(false);
		}

		for (int i = 0; i < count; i++) {
			// Every child is assumed to be an ImageView.
			ImageView child = (ImageView) getChildAt(i);
			child.getHitRect(hitRect);
			// Only x is matched, tested at the strip's vertical centre, so a touch above or below
			// a child still selects that child's column.
			int centerY = getHeight() >> 1;
			if (hitRect.contains(x, centerY)) {
				onItemPressed(child);
				break;
			}
		}
		return true;
	}

	@Override
	public void setPressed(boolean pressed) {
		// Invalidating here makes onDraw add or remove the pressed highlight.
		super.setPressed(pressed);
		invalidate();
	}

}
