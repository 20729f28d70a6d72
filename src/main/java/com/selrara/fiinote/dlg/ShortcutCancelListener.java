/*
 * Does nothing. bindButtons later gives the negative button ShortcutMoveUpListener as its View
 * listener.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ShortcutCancelListener implements DialogInterface.OnClickListener {
	final ShortcutDialog owner;

	ShortcutCancelListener(ShortcutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
