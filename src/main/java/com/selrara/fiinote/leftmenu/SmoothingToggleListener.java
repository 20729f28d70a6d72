/*
 * Flips the smoothing icon and persists the new state through AppSettings.setSmoothPaint; the
 * panel attaches one instance to both the icon and its text label, so tapping either one toggles
 * it.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;

final class SmoothingToggleListener implements View.OnClickListener {
	final ToolbarSettingsPanel 
	parent;
	final ImageView smoothing_icon;
	SmoothingToggleListener(ToolbarSettingsPanel toolbarSettingsPanel, ImageView smoothing_icon) {
		parent=toolbarSettingsPanel;
		this.smoothing_icon=smoothing_icon;
	}

	@Override
	public final void onClick(View v) {
		smoothing_icon.setSelected(!smoothing_icon.isSelected());
		AppSettings.setSmoothPaint(smoothing_icon.isSelected());
	}
}
