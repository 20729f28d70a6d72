/*
 * Runs the long press that FabTouchListener schedules: it hides the quick hint, clears the touch
 * lock, sets handled so the rest of the gesture is ignored, unpresses the view carried in msg.obj
 * and toggles the menu.
 */
package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;

final class FabPressHandler extends Handler {
	
	final FabTouchListener touchListener;
	
	FabPressHandler(FabTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		try {
			if (touchListener.menu.quickAction != null) {
				touchListener.menu.quickHint.setVisibility(View.GONE);
			}
			AppSettings.clearTouchLock();
			View v = (View) msg.obj;
			touchListener.handled = true;
			v.setPressed(false);
			touchListener.menu.toggle();
		} catch (Exception e) {
		}
	}
}
