package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Runs after a new template is saved: refreshes the template line and makes it the folder default unless it already is.
 */
final class MenuCloseClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final boolean closeOnClick;

	MenuCloseClick(PropertiesPanel menu) {
		this.menu = menu;
		// Always true here, so only the preview toggle decides whether to reload.
		this.closeOnClick = true;
	}

	@Override
	public final void onClick(View view) {
		this.menu.refreshTemplate();
		if (this.closeOnClick && !this.menu.saveDefaultIcon.isSelected()) {
			PropertiesPanel.toggleSaveAsDefault(this.menu);
		}

	}
}
