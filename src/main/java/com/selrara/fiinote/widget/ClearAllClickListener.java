/*
 * Click handler that puts the background back on automatic. It checks the auto radio, disables and
 * greys out the invert and transparency toggles and their labels, unchecks the image and color
 * radios, and redraws the preview.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class ClearAllClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ClearAllClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		configure.autoRadio.setChecked(true);

		CommonUtils.setEnabledWithAlpha(configure.invertIcon, false);
		CommonUtils.setEnabledWithAlpha(configure.invertText, false);

		CommonUtils.setEnabledWithAlpha(configure.transparentIcon, false);
		CommonUtils.setEnabledWithAlpha(configure.transparentText, false);

		configure.bgImageRadio.setChecked(false);
		configure.bgColorRadio.setChecked(false);

		configure.updatePreview();
	}
}
