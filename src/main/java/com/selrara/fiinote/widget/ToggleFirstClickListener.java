/*
 * Click handler that flips the invert icon's selected state and redraws the preview so it shows
 * the new state.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class ToggleFirstClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ToggleFirstClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		configure.invertIcon.setSelected(!configure.invertIcon.isSelected());
		configure.updatePreview();
	}
}
