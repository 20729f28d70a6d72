/*
 * Turns raw touches on the menu button into a tap, a long press or a drag upward. A down event
 * presses the view and queues a 480 ms message on FabPressHandler. A release before that message
 * arrives counts as a tap. Leaving the bounds or a cancel drops the press. When the menu has a
 * quick action and is collapsed, a down shows the touch preview and the hint, and dragging above
 * the top edge acts as an early long press.
 */
package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;

final class FabTouchListener implements View.OnTouchListener {
	
	private final Handler pressHandler = new FabPressHandler(this);

	final FloatingActionsMenu menu;

	private boolean longPressed;
	boolean handled;
	
	FabTouchListener(FloatingActionsMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int y = (int) event.getY();
		int x = (int) event.getX();
		if (action == MotionEvent.ACTION_DOWN) {
			longPressed = false;
			handled = false;
			pressHandler.removeMessages(0);
			v.setPressed(true);
			if (menu.quickAction != null && !menu.expanded) {
				menu.setTouchPreview(true);
				if (AppSettings.getInstance(null).showFabLabels)
					menu.quickHint.setVisibility(View.VISIBLE);
			}
			// If no up, cancel or exit comes within 480 ms, FabPressHandler toggles the menu and
			// sets handled, so this listener skips every later event of the gesture.
			pressHandler.sendMessageDelayed(pressHandler.obtainMessage(0, v), 480);
		}
		if (!handled) {
			if (action == MotionEvent.ACTION_CANCEL
					|| (action == MotionEvent.ACTION_MOVE && !longPressed
							&& (x < 0 || y < 0 || x > v.getWidth() || y > v
									.getHeight()))) {
				if (v.isPressed()) {
					if (!menu.expanded && menu.quickAction != null) {
						// Leaving through the top edge arms longPressed and cancels the timer, so
						// the next up event toggles the menu through the longPressed branch.
						// Leaving through any other edge, or a cancel, clears the preview instead.
						if (action == MotionEvent.ACTION_MOVE && y < 0) {
							pressHandler.removeMessages(0);
							longPressed = true;
							menu.quickHint.setVisibility(View.VISIBLE);
							return true;
						} else {
							menu.setTouchPreview(false);
							menu.quickHint.setVisibility(View.GONE);
						}
					}
					pressHandler.removeMessages(0);
					v.setPressed(false);
				}
			} else if (action == MotionEvent.ACTION_UP) {
				if (longPressed) {
					try {
						if (menu.quickAction != null) {
							menu.quickHint.setVisibility(View.GONE);
						}
						AppSettings.clearTouchLock();
						v.setPressed(false);
						menu.toggle();
						return true;
					} catch (Exception e) {
					}
				}
				if (!menu.expanded && menu.quickAction != null) {
					menu.setTouchPreview(false);
					menu.quickHint.setVisibility(View.GONE);
				}
				pressHandler.removeMessages(0);
				if (v.isPressed()) {
					v.setPressed(false);
					// A tap on a collapsed menu goes to the menu's click listener when one is set,
					// and otherwise toggles the menu.
					if (!menu.expanded && menu.clickListener != null) {
						menu.clickListener.onClick(v);
					} else {
						menu.toggle();
					}
				}
			}
		}
		// Consumes every event, so the view's own click handling never runs.
		return true;
	}

}
