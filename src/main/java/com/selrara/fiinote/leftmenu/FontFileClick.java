/*
 * Handles the font button. A selected icon means a custom typeface is in use, so a click clears it
 * and refreshes the template line; otherwise the click opens a chooser for .ttf files.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;

final class FontFileClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	FontFileClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		if (this.menu.fontIcon.isSelected()) {
			// back to the default typeface
			this.menu.fontIcon.setSelected(false);
			NoteDocument.applyTypeface((FiiNoteBase) this.note, "0", false);
			this.menu.refreshTemplate();
		} else {
			// The icon is not selected on this path; this branch only starts the file chooser.
			this.note.editState.choose(9, "*.ttf");
		}

	}
}
