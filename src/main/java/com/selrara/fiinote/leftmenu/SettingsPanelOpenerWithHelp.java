/*
 * Does the same as SettingsPanelOpener, but builds SettingsPanel2 with helpPressed true, so the
 * edit tools appear unlocked whatever the palm rejection setting. The handwrite and paint items
 * hand this filter to their menus.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class SettingsPanelOpenerWithHelp implements ViewFilter {
	
	public final boolean filter(View csb, boolean compact) {
		// The view's context, passed through CommonUtils.getBaseContextIfThemed, is cast to
		// Activity; a host outside the three known types gets no menu but still gets a panel.
		Activity activity = (Activity)CommonUtils.getBaseContextIfThemed(csb.getContext());
		if (activity instanceof FiiNote) {
			((FiiNote)activity).scrollView.showMenu(R.layout.nest_menu_set_layout, false, true, null, false);
		} else if (activity instanceof BrowserActivity) {
			((BrowserActivity)activity).scrollFrame.showMenu(R.layout.nest_menu_set_layout, false, true, null, false);
		} else if (activity instanceof CalendarActivity) {
			((CalendarActivity)activity).pageView.showMenu(R.layout.nest_menu_set_layout, false, true, null, false);
		}
		new SettingsPanel2(activity, false, true);
		return false;
	}
}
