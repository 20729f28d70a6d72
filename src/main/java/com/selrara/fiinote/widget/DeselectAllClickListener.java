/*
 * Click handler that disables and greys out the invert and transparency toggles and their labels,
 * unchecks the image and color radios, and redraws the preview. Unlike ClearAllClickListener, it
 * leaves the auto radio untouched.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class DeselectAllClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	DeselectAllClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.setEnabledWithAlpha(configure.invertIcon, false);
		CommonUtils.setEnabledWithAlpha(configure.invertText, false);

		CommonUtils.setEnabledWithAlpha(configure.transparentIcon, false);
		CommonUtils.setEnabledWithAlpha(configure.transparentText, false);

		configure.bgImageRadio.setChecked(false);
		configure.bgColorRadio.setChecked(false);

		configure.updatePreview();
	}
}
