/*
 * Delivers the delayed long-press message: marks the owning touch listener as long-pressed, clears
 * the view's pressed look, and opens the recent menu for the category text or a popup for other
 * views.
 */
package com.selrara.fiinote.browser;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class LongPressHandler extends Handler {
	final LongPressTouchListener owner;
	
	LongPressHandler(LongPressTouchListener owner){
		this.owner=owner;
	}
	
	public final void handleMessage(Message msg) {
		if(!this.owner.activity.isFinishing()) {
			View v=(View)msg.obj;
			this.owner.longPressed=true;
			v.setPressed(false);
			if(v==this.owner.activity.categoryText)
				this.owner.activity.showRecentMenu();
			else
				this.owner.activity.showPopupMenu(v);
		}
	}
}
