/*
 * View filter that opens the second settings submenu on the current host activity and then builds
 * a SettingsPanel for it; it always returns false.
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

final class SetMenuOpenListener implements ViewFilter {
	@Override
	public final boolean filter(View view, boolean scrolling) {
		// The view's context may be a themed wrapper, so the base context is unwrapped before the
		// activity type checks.
		final Activity activity = (Activity) CommonUtils.getBaseContextIfThemed(view.getContext());
		if (activity instanceof FiiNote) {
			((FiiNote) activity).scrollView.showMenu(R.layout.nest_menu_set2_layout, false, true,
					SettingsPanel2.settingsOpener, false);
		} else if (activity instanceof BrowserActivity) {
			((BrowserActivity) activity).scrollFrame.showMenu(R.layout.nest_menu_set2_layout, false, true,
					SettingsPanel2.settingsOpener, false);
		} else if (activity instanceof CalendarActivity) {
			((CalendarActivity) activity).pageView.showMenu(R.layout.nest_menu_set2_layout, false, true,
					SettingsPanel2.settingsOpener, false);
		}
		// Built only after the menu has been requested, and built even when no host type matched.
		new SettingsPanel(activity, false);
		return false;
	}
}
