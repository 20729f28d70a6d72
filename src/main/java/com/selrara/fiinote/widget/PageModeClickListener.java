/*
 * Click handler that checks only the color radio. It then opens the color picker seeded with the
 * current bgColor, and ChooserCallback applies whatever color is picked.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class PageModeClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	PageModeClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		configure.autoRadio.setChecked(false);
		configure.bgImageRadio.setChecked(false);
		configure.bgColorRadio.setChecked(true);

		configure.showColorPicker(configure.bgColor, new ChooserCallback(this));
	}
}
