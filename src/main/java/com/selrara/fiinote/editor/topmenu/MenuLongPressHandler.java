/*
 * Performs the long press that MenuTouchListener schedules, only for a FiiNote editor that is not
 * finishing: an add button opens the recent menu, and any other view opens its page menu.
 */
package com.selrara.fiinote.editor.topmenu;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class MenuLongPressHandler extends Handler {
	final MenuTouchListener owner;

	MenuLongPressHandler(MenuTouchListener touchListener) {
		owner = touchListener;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (owner.menu.editor instanceof FiiNote)
			if (!owner.menu.editor.isFinishing())
				try {
					View v = (View) msg.obj;
					// Set first, so the coming release is not taken as a click.
					owner.longPressed = true;
					v.setPressed(false);
					if (v == owner.menu.addButton || v == owner.menu.pageButtons.addBtn) {
						owner.menu.editor.prepareMenu(true);
						owner.menu.openRecentMenu();
						return;
					}
					owner.menu.showPageMenu(v);
				}
				catch (Exception ignored) {
				}
	}
}
