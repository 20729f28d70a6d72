/*
 * Flips the line-number icon and passes its new selected state to NoteDocument.applyPadding for
 * the note, so the icon and the applied setting change together; then it refreshes the template
 * line.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;

final class ToggleOptionClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	ToggleOptionClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		this.menu.lineNumberIcon.setSelected(!this.menu.lineNumberIcon.isSelected());
		NoteDocument.applyPadding(this.note, this.menu.lineNumberIcon.isSelected(), false);
		this.menu.refreshTemplate();
	}
}
