/*
 * Opens the display mode UI of the host activity, since each of the three host types exposes its
 * own helper for it; a host of any other type gets no response. It is bound only to the display
 * mode item, which EditMenuItemBinder places when the scale percent exceeds 100.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class DisplayModeClickListener implements View.OnClickListener {
	final EditMenuItemBinder binder;
	DisplayModeClickListener(EditMenuItemBinder binder) {
		this.binder = binder;
	}
	
	public final void onClick(View v) {
		if(binder.owner.hostActivity instanceof FiiNote)
		{
			((FiiNote)binder.owner.hostActivity).displayModeHelper.show();
		} else if (binder.owner.hostActivity instanceof BrowserActivity) {
			((BrowserActivity)binder.owner.hostActivity).drawerHelper.show();
		} else if (binder.owner.hostActivity instanceof CalendarActivity) {
			((CalendarActivity)binder.owner.hostActivity).drawer.show();
		}
	}
}
