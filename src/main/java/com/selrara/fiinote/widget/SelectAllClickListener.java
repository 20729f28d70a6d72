/*
 * Click handler that enables the invert and transparency toggles and unchecks the auto and color
 * radios. It then builds the background panel with a SelectAllCallback and hands that view to a
 * new WidgetBackgroundConfig. Unlike ShowPopupClickListener, it does not check the image radio.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.leftmenu.WidgetBackgroundConfig;
import com.selrara.fiinote.util.CommonUtils;

final class SelectAllClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	SelectAllClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.setEnabledWithAlpha(configure.invertIcon, true);
		CommonUtils.setEnabledWithAlpha(configure.invertText, true);

		CommonUtils.setEnabledWithAlpha(configure.transparentIcon, true);
		CommonUtils.setEnabledWithAlpha(configure.transparentText, true);

		configure.autoRadio.setChecked(false);
		configure.bgColorRadio.setChecked(false);

		View parentView = configure.createBackgroundPanel(new SelectAllCallback(this));

		new WidgetBackgroundConfig(configure, parentView);
	}
}
