/*
 * Click handler that flips the transparency icon's selected state and redraws the preview so it
 * shows the new state.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class ToggleSecondClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ToggleSecondClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		configure.transparentIcon.setSelected(!configure.transparentIcon.isSelected());
		configure.updatePreview();
	}
}
