/*
 * Turns raw touches on toolbar views into taps and long presses, with LongPressHandler delivering
 * message 2 after a delay. A release counts as a tap only while the view is still pressed.
 */
package com.selrara.fiinote.browser;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class LongPressTouchListener implements View.OnTouchListener {
	
	private int downY;
	boolean longPressed;
	final BrowserActivity activity;
	private final Handler longPressHandler;
	public LongPressTouchListener(BrowserActivity activity){
		this.activity=activity;
		this.longPressHandler=new LongPressHandler(this);
	}
	
	public final boolean onTouch(View v, MotionEvent event) {
		int action=event.getAction();
		int y=(int) event.getY();
		int x=(int)event.getX();
		if(action==MotionEvent.ACTION_DOWN) 
		{
			this.downY=0;
			this.longPressed=false;
			this.longPressHandler.removeMessages(2);
			this.downY=y;
			if(this.activity.pickPromptRes==0 && v==this.activity.categoryText)
				this.longPressHandler.sendMessageDelayed(this.longPressHandler.obtainMessage(2, v),520);
			v.setPressed(true);
		}
		// After the long press fires, the rest of the gesture is swallowed, so lifting does not
		// also click.
		if(this.longPressed) 
			return true;
		// Leaving the view's bounds cancels both the pending long press and the tap.
		if(action==MotionEvent.ACTION_MOVE && (x<0||y<0 || x>v.getWidth() || y>v.getHeight())) {
			this.longPressHandler.removeMessages(2);
			v.setPressed(false);
		}
		else if(action==MotionEvent.ACTION_UP) {
			this.longPressHandler.removeMessages(2);
			if(v.isPressed()) {
				this.activity.onToolbarClick(v);
				v.setPressed(false);
			}
		}
		return true;
	}
}
