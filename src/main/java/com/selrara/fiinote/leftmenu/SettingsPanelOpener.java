/*
 * Reopens the main settings page from a view. It resolves the view's activity, shows
 * nest_menu_set_layout in that host's container, then builds a SettingsPanel2 on it with
 * editorMode false. The layout is shown first because SettingsPanel2 finds all its views through
 * the activity.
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

final class SettingsPanelOpener implements ViewFilter {
	
	public final boolean filter(View csb, boolean compact) {
		Activity activity = (Activity)CommonUtils.getBaseContextIfThemed(csb.getContext());
		if (activity instanceof FiiNote) {
			((FiiNote)activity).scrollView.showMenu(R.layout.nest_menu_set_layout, false, true, null, false);
		} else if (activity instanceof BrowserActivity) {
			((BrowserActivity)activity).scrollFrame.showMenu(R.layout.nest_menu_set_layout, false, true, null, false);
		} else if (activity instanceof CalendarActivity) {
			((CalendarActivity)activity).pageView.showMenu(R.layout.nest_menu_set_layout, false, true, null, false);
		}
		new SettingsPanel2(activity, false);
		// Returns false in every case.
		return false;
	}
}
