package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * Closes the menu, then picks an image for a new note (request 42).
 */
final class MenuItemUsageClickListener implements View.OnClickListener {
	final TemplatePanel panel;
	final FiiNote note;

	MenuItemUsageClickListener(TemplatePanel panel1, FiiNote note1) {
		this.panel = panel1;
		this.note = note1;
	}

	public final void onClick(View view) {
		// The menu is hidden before the picker opens.
		note.scrollView.showMenu(0, false, false, null, false);
		((FiiNote) note).editState.pickFromGallery(42, true, false);
	}
}
