/*
 * A row of ColorView children that selects a colour as the finger slides along it. On down, the
 * row claims the gesture at once if its parent is no taller than the grandparent. Otherwise the
 * first clear move decides: a horizontal drag past 10 dp claims it, and a vertical drag past 10 dp
 * abandons it. Moves and up report the child under the touch x to the listener, and up or cancel
 * ends the gesture with onCancel. The listener must be set before touches arrive.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public class ColorViewContainer extends LinearLayout {
    private ColorSelectListener listener;
    private Rect hitRect = new Rect();
    private int downX;
    private int downY;
    private boolean dragDone;
    private boolean horizontal;
    
	public ColorViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}
	
	public final void setListener(ColorSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// While pressed, a translucent blue frame is drawn just inside the bounds.
		if(isPressed()){
			Paints.dotPaint.setColor( 0x9A33B5E5 );
			canvas.drawRect(AppSettings.density / 2, AppSettings.density / 2, getWidth() - AppSettings.density / 2, getHeight() - AppSettings.density / 2, Paints.dotPaint);
		}
	}
	
	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
		return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_HAND);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
        int count = getChildCount();
        int tx = (int) event.getX();
        int ty = (int) event.getY(); 
		if (action == MotionEvent.ACTION_DOWN) {
			setPressed(true);
        	downX = tx;
        	downY = ty;
        	dragDone = false;
        	// The row is treated as horizontal when its parent is no taller than the grandparent.
        	horizontal = ((View)getParent()).getHeight() <=((View)getParent().getParent()).getHeight();
        	if(horizontal)
        		getParent().requestDisallowInterceptTouchEvent(true);
        } else if (dragDone) {
            // After the gesture is abandoned or ended, returning false leaves the rest of the
            // events unconsumed.
            return false;
        } else {
        	if (action == MotionEvent.ACTION_MOVE) {
            	if (!horizontal && !dragDone && Math.abs(tx - downX) > Math.abs(ty - downY) &&  Math.abs(tx - downX) > AppSettings.density * 10) {
            		{
	            		horizontal = true;
	            		getParent().requestDisallowInterceptTouchEvent(true);
            		}
            	}else if(!horizontal && !dragDone && Math.abs(tx - downX) < Math.abs(ty - downY) && Math.abs(ty - downY) > AppSettings.density * 10){
            		dragDone = true;
            		setPressed(false);
            		return true;
            	} else if(!horizontal)
            		return true;
        	}
        	if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                for (int n = 0; n < count; n++) {
                	// Each child must be a ColorView or the cast fails.
                	ColorView child = (ColorView)getChildAt(n);
                    child.getHitRect(hitRect);
                    // The hit test uses the row's vertical middle, so only x matters and a finger
                    // drifting off the row still selects.
                    int ly = getHeight() >> 1;
                    if (hitRect.contains(tx, ly)) {
                    	
                    	this.listener.onColorSelected((ColorView) child);
                        break;
                    }
                }
            }
        	// Up both makes a final selection and ends the gesture.
        	if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
        		dragDone = true;
        		setPressed(false);
        		this.listener.onCancel();
        	}
        }
		return true;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		invalidate();
	}
}
