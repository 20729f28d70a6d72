package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

/**
 * "Re-pick" after a colour was picked from the screen: the palette slot gets its old colour back,
 * and the colour picker tool stays on for another pick.
 */
final class EditTextRestoreListener implements View.OnClickListener {

	final EditorTouchHandler owner;
	final int slot;
	final int oldColor;

	EditTextRestoreListener(EditorTouchHandler owner, int slot, int oldColor) {
		this.owner = owner;
		this.slot = slot;
		this.oldColor = oldColor;
	}

	@Override
	public final void onClick(View view) {
		owner.host.getColorPicker().setColor(slot, oldColor);
		if (owner.host instanceof FiiNote)
			((FiiNote) owner.host).toolbar.setMenuVisible(AppSettings.currentNote != null && AppSettings.currentNote.hasContent());
		owner.view.invalidate();
	}
}
