/*
 * Flips the shape icon's selected state and stores the new value with AppSettings.setRecogShape;
 * the icon and its label share one instance.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;

final class ShapeToggleListener implements View.OnClickListener {
	final ToolbarSettingsPanel 
	parent;
	final View shape_icon;
	ShapeToggleListener(ToolbarSettingsPanel toolbarSettingsPanel, View shape_icon) {
		parent=toolbarSettingsPanel;
		this.shape_icon=shape_icon;
	}

	@Override
	public final void onClick(View v) {
		shape_icon.setSelected(!shape_icon.isSelected());
		AppSettings.setRecogShape(shape_icon.isSelected());
	}
}
