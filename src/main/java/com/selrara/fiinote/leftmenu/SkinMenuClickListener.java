/*
 * The edit link opens the skin menu layout in the note's scroll view and then builds a
 * PropertiesPanel for the note.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class SkinMenuClickListener implements View.OnClickListener {
	final HandwriteSettingsPanel owner;
	final FiiNote note;

	SkinMenuClickListener(HandwriteSettingsPanel owner, FiiNote note) {
		this.owner = owner;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		this.note.scrollView.showMenu(R.layout.nest_menu_skin_layout, false, true, SettingsPanel2.settingsOpener, false);

		// This runs after showMenu has put the skin layout in place; no reference to the new panel
		// is kept here.
		new PropertiesPanel(this.note);
	}
}
