/*
 * Does nothing. bindButtons later gives the positive button ShortcutRemoveListener as its View
 * listener.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ShortcutAddListener implements DialogInterface.OnClickListener {
	final ShortcutDialog owner;

	ShortcutAddListener(ShortcutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
