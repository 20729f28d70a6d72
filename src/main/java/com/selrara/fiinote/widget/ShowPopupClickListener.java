/*
 * Click handler that checks only the image radio. It builds the background panel with a
 * PopupDismissCallback and passes that panel to a new WidgetBackgroundConfig, which takes it from
 * there.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.leftmenu.WidgetBackgroundConfig;

final class ShowPopupClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ShowPopupClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		configure.autoRadio.setChecked(false);
		configure.bgColorRadio.setChecked(false);
		configure.bgImageRadio.setChecked(true);

		View parentView = configure.createBackgroundPanel(new PopupDismissCallback(this));

		new WidgetBackgroundConfig(configure, parentView);
	}
}
