/*
 * Handles the Advanced entry of the edit settings group. It shows the nest_menu_set2_layout menu
 * in whichever of the three host activity types owns the panel, handing over
 * SettingsPanel2.settingsOpener. It then builds a SettingsPanel for that host with the owner's
 * editorMode.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class AdvancedClickListener implements View.OnClickListener {
	final EditMenuItemBinder binder;
	AdvancedClickListener(EditMenuItemBinder binder) {
		this.binder = binder;
	}
	
	public final void onClick(View v) {
		// A host of any other type gets no menu, but the SettingsPanel below is still built.
		if(binder.owner.hostActivity instanceof FiiNote)
		{
			((FiiNote)binder.owner.hostActivity).scrollView.showMenu(R.layout.nest_menu_set2_layout, false, true, SettingsPanel2.settingsOpener, false);
		} else if (binder.owner.hostActivity instanceof BrowserActivity) {
			((BrowserActivity)binder.owner.hostActivity).scrollFrame.showMenu(R.layout.nest_menu_set2_layout, false, true, SettingsPanel2.settingsOpener, false);
		} else if (binder.owner.hostActivity instanceof CalendarActivity) {
			((CalendarActivity)binder.owner.hostActivity).pageView.showMenu(R.layout.nest_menu_set2_layout, false, true, SettingsPanel2.settingsOpener, false);
		}
		new SettingsPanel(binder.owner.hostActivity, binder.owner.editorMode);
	}
}
