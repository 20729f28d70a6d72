/*
 * Opens the usage page from the general group's first item. It shows nest_menu_usage_layout in the
 * host's container, handing over settingsOpener, the filter that rebuilds the settings page. It
 * then builds a SettingsPanel3 for the activity, which happens even when the host is none of the
 * three types.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class UsageItemClickListener implements View.OnClickListener {
	final GeneralItemBinder binder;
	UsageItemClickListener(GeneralItemBinder binder) {
		this.binder = binder;
	}
	
	public final void onClick(View v) {
		if (binder.activity instanceof FiiNote) {
			((FiiNote)binder.activity).scrollView.showMenu(R.layout.nest_menu_usage_layout, false, true, SettingsPanel2.settingsOpener, false);
		} else if (binder.activity instanceof BrowserActivity) {
			((BrowserActivity)binder.activity).scrollFrame.showMenu(R.layout.nest_menu_usage_layout, false, true, SettingsPanel2.settingsOpener, false);
		} else if (binder.activity instanceof CalendarActivity) {
			((CalendarActivity)binder.activity).pageView.showMenu(R.layout.nest_menu_usage_layout, false, true, SettingsPanel2.settingsOpener, false);
		}
		new SettingsPanel3(binder.activity);
	}
}
