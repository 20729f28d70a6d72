/*
 * Listener given to the space-usage confirmation after a successful per-note sync; it opens a
 * fresh UrlDialog with no URL.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SyncOkListener implements
DialogInterface.OnClickListener {
	final SyncResultCallback parent;

	SyncOkListener(SyncResultCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new UrlDialog(parent.owner.fiiNote, null).show();
	}
}
