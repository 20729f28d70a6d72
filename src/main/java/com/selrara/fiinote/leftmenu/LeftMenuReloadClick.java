/*
 * Forwards each click to the panel's static toggleSaveAsDefault with the panel it was built with;
 * the class keeps no other state.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Save-as-default toggle of the properties panel.
 */
final class LeftMenuReloadClick implements View.OnClickListener {
	final PropertiesPanel menu;

	LeftMenuReloadClick(PropertiesPanel menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View view) {
		PropertiesPanel.toggleSaveAsDefault(this.menu);
	}
}
