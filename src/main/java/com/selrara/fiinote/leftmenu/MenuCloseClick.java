package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Refreshes the template and reloads the note unless preview is selected.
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
		if (this.closeOnClick && !this.menu.previewToggle.isSelected()) {
			this.menu.reloadNote();
		}

	}
}
