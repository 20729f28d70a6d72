/*
 * Click handler that opens the widget submenu on whichever host activity is current and then
 * builds WidgetEnableSwitches for it. Hosts are tested in turn because each names its menu
 * container differently.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class WidgetMenuClickListener implements View.OnClickListener {
	final MainMenuBinder binder;

	WidgetMenuClickListener(MainMenuBinder binder) {
		this.binder = binder;
	}

	@Override
	public final void onClick(View view) {
		if (binder.activity instanceof FiiNote) {
			((FiiNote) binder.activity).scrollView.showMenu(R.layout.nest_menu_widget, false, true,
					SettingsPanel.defaultCallback, false);
		} else if (binder.activity instanceof BrowserActivity) {
			((BrowserActivity) binder.activity).scrollFrame.showMenu(R.layout.nest_menu_widget, false, true,
					SettingsPanel.defaultCallback, false);
		} else if (binder.activity instanceof CalendarActivity) {
			((CalendarActivity) binder.activity).pageView.showMenu(R.layout.nest_menu_widget, false, true,
					SettingsPanel.defaultCallback, false);
		}
		// Created after showMenu, and created even when no host type matched.
		new WidgetEnableSwitches(binder.activity);
	}
}
