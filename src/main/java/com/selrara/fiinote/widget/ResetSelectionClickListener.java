/*
 * Click handler that re-enables the invert and transparency toggles and their labels. It sets
 * invert from whether bgColor is near black, clears transparency, unchecks the image and auto
 * radios, and redraws the preview; the color radio is left as it is.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class ResetSelectionClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ResetSelectionClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.setEnabledWithAlpha(configure.invertIcon, true);
		CommonUtils.setEnabledWithAlpha(configure.invertText, true);

		CommonUtils.setEnabledWithAlpha(configure.transparentIcon, true);
		CommonUtils.setEnabledWithAlpha(configure.transparentText, true);

		configure.invertIcon.setSelected(CommonUtils.isNearBlack(configure.bgColor));
		configure.transparentIcon.setSelected(false);

		configure.bgImageRadio.setChecked(false);
		configure.autoRadio.setChecked(false);

		configure.updatePreview();
	}
}
