/*
 * Binds the help items: reset guides at position 0, changelog at position 1, and device info for
 * every other position.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.ViewGroup;

import com.selrara.fiinote.commonviews.MenuItemFormatter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

final class MenuItemBinder extends MenuItemFormatter {
	final SettingsPanel panel;
	final Activity activity;

	MenuItemBinder(SettingsPanel panel, Activity act) {
		this.panel = panel;
		this.activity = act;
	}

	@Override
	public final void bindView(RectangleTextView view, int position, ViewGroup.LayoutParams params) {
		if (position == 0) {
			AppSettings pset = AppSettings.getInstance(activity);
			// Enabled while there is something to reset: a non-zero handwriting mode, or any of
			// the five guides not yet shown.
			CommonUtils.setEnabledWithAlpha(view, pset.handwriteMode != 0 || !pset.calendarGuideShown
					|| !pset.penGuideShown || !pset.browserGuideShown
					|| !pset.menuGuideShown || !pset.editGuideShown);
			view.setOnClickListener(new ResetGuideClickListener(this));
		} else if (position == 1) {
			// enabled only while there is a changelog not yet seen
			CommonUtils.setEnabledWithAlpha(
					view,
					AppSettings.versionCode != 0
							&& AppSettings.getInstance(activity).changelogVersion <= AppSettings.versionCode);
			// For example, with versionCode 120 the item stays enabled while changelogVersion is
			// at most 120 and is greyed at 121; a versionCode of 0 greys it, yet the listener is
			// attached in every case.
			view.setOnClickListener(new ChangelogClickListener(this));
		} else {
			view.setOnClickListener(new DeviceInfoClickListener(this));
		}
	}
}
