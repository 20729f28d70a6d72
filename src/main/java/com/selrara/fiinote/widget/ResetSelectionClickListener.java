package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

/**
 * Returns to the color background, enabling both options and selecting the first only when the
 * color is near black.
 */
final class ResetSelectionClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ResetSelectionClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.setEnabledWithAlpha(configure.firstOption, true);
		CommonUtils.setEnabledWithAlpha(configure.firstOptionLabel, true);

		CommonUtils.setEnabledWithAlpha(configure.secondOption, true);
		CommonUtils.setEnabledWithAlpha(configure.secondOptionLabel, true);

		configure.firstOption.setSelected(CommonUtils.isNearBlack(configure.backgroundColor));
		configure.secondOption.setSelected(false);

		configure.imageBackgroundButton.setChecked(false);
		configure.noBackgroundButton.setChecked(false);

		configure.updatePreview();
	}
}
