/*
 * Binds the shortcut dialog's list and button handlers once the dialog is shown and its buttons
 * exist. Used on API 8 and later.
 */
package com.selrara.fiinote.dlg;

import android.annotation.TargetApi;
import android.content.DialogInterface;

@TargetApi(8)
final class ShortcutShowListener implements DialogInterface.OnShowListener {
	final ShortcutDialog owner;

	ShortcutShowListener(ShortcutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		owner.bindButtons();
	}
}
