/*
 * Does nothing. Row taps go to ShortcutItemClickListener, which bindButtons sets on the list.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ShortcutItemListener implements DialogInterface.OnClickListener {
	final ShortcutDialog owner;

	ShortcutItemListener(ShortcutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
