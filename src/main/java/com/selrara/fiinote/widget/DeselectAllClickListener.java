package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

/**
 * Disables both options and unchecks image and color, while leaving the no-background button as it
 * is.
 */
final class DeselectAllClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	DeselectAllClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.setEnabledWithAlpha(configure.firstOption, false);
		CommonUtils.setEnabledWithAlpha(configure.firstOptionLabel, false);

		CommonUtils.setEnabledWithAlpha(configure.secondOption, false);
		CommonUtils.setEnabledWithAlpha(configure.secondOptionLabel, false);

		configure.imageBackgroundButton.setChecked(false);
		configure.colorBackgroundButton.setChecked(false);

		configure.updatePreview();
	}
}
