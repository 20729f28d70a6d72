package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Delegates to the panel's note reload.
 */
final class LeftMenuReloadClick implements View.OnClickListener {
	final PropertiesPanel menu;

	LeftMenuReloadClick(PropertiesPanel menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View view) {
		this.menu.reloadNote();
	}
}
