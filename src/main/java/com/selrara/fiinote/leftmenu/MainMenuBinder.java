/*
 * Binds the four items of the main left menu, giving each position its own click handler that
 * reaches the activity through this binder.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.ViewGroup;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.MenuItemFormatter;
import com.selrara.fiinote.util.CommonUtils;

final class MainMenuBinder extends MenuItemFormatter {
	final SettingsPanel panel;
	final Activity activity;
	/**
	 * When set, the calendar item at position 1 is drawn with a fixed background paint color.
	 */
	final boolean isEditable;

	MainMenuBinder(SettingsPanel panel, Activity act, boolean flag) {
		this.panel = panel;
		this.activity = act;
		this.isEditable = flag;
	}

	@Override
	public final void bindView(RectangleTextView view, int position, ViewGroup.LayoutParams params) {
		if (position == 0) {
			// In the browser the first item is greyed out and gets no click handler whenever
			// pageType holds any value other than -1.
			if (activity instanceof BrowserActivity
					&& ((BrowserActivity) this.activity).pageType != -1) {
				CommonUtils.setEnabledWithAlpha(view, false);
			} else {
				view.setOnClickListener(new OpenMainClickListener(this));
			}
		} else if (position == 1) {
			if (this.isEditable) {
				view.setBackgroundPaintColor(-13388830);
			}
			view.setOnClickListener(new ShowDialogClickListener(this));
		} else if (position == 2) {
			view.setOnClickListener(new WidgetMenuClickListener(this));
		} else if (position == 3) {
			// Positions past 3 are left without a handler.
			view.setOnClickListener(new LaunchSetMenuClickListener(this));
		}
	}
}
