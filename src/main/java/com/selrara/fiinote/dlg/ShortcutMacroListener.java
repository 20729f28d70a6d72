/*
 * Does nothing. bindButtons gives the neutral button ShortcutMoveDownListener, which moves rows
 * down or opens the editor.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ShortcutMacroListener implements DialogInterface.OnClickListener {
	final ShortcutDialog owner;

	ShortcutMacroListener(ShortcutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
