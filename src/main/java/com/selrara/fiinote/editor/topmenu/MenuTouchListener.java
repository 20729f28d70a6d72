/*
 * Turns touches on top-menu views into clicks through TopMenuController.onMenuClick. Holding an
 * add button of a FiiNote editor becomes a long press: a down event queues message 2 for 520 ms,
 * and cancelling, leaving the view or releasing removes it.
 */
package com.selrara.fiinote.editor.topmenu;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class MenuTouchListener implements View.OnTouchListener {
	final TopMenuController menu;
	private final Handler handler;
	boolean longPressed;

	public MenuTouchListener(TopMenuController menu) {
		this.menu = menu;
		this.handler = new MenuLongPressHandler(this);
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int act = event.getAction();
		int y = (int) event.getY();
		int x = (int) event.getX();
		if (act == MotionEvent.ACTION_DOWN) {
			longPressed = false;
			handler.removeMessages(2);
			menu.editor.popupMenu.dismiss();
			menu.editor.editor.contentView.hideLabel();
			if (menu.editor instanceof FiiNote) {
				menu.editor.sidebar.hide();
				menu.editor.quickBar.collapse();
			}
			// A TouchFilter view may refuse the press, and a view that is not pressed yields no
			// click on release.
			if (!(view instanceof TouchFilter) || ((TouchFilter) view).accept(event))
				view.setPressed(true);
			// holding one of the add buttons triggers the long-press action
			if (menu.editor instanceof FiiNote && (view == menu.addButton || view == menu.pageButtons.addBtn))
				handler.sendMessageDelayed(handler.obtainMessage(2, view), 520);
		}

		// After the long press has fired, moves and the release are ignored until the next down
		// event.
		if (!longPressed)
			if (act == MotionEvent.ACTION_CANCEL
					|| (act == MotionEvent.ACTION_MOVE && (x < 0 || y < 0 || x > view.getWidth() || y > view.getHeight()))) {
				handler.removeMessages(2);
				view.setPressed(false);
			}
			else if (act == MotionEvent.ACTION_UP) {
				handler.removeMessages(2);
				if (view.isPressed()) {
					TopMenuController.onMenuClick(menu, view);
					view.setPressed(false);
				}
			}
		return true;
	}
}
