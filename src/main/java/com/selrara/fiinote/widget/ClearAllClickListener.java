package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

/**
 * Chooses no background and disables both options along with their labels.
 */
final class ClearAllClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ClearAllClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		configure.noBackgroundButton.setChecked(true);

		CommonUtils.setEnabledWithAlpha(configure.firstOption, false);
		CommonUtils.setEnabledWithAlpha(configure.firstOptionLabel, false);

		CommonUtils.setEnabledWithAlpha(configure.secondOption, false);
		CommonUtils.setEnabledWithAlpha(configure.secondOptionLabel, false);

		configure.imageBackgroundButton.setChecked(false);
		configure.colorBackgroundButton.setChecked(false);

		configure.updatePreview();
	}
}
