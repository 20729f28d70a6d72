/*
 * Button handler that only runs LinkAccountDialog's static cleanup and ignores the dialog and the
 * button that fired it.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SyncDismissClickListener implements DialogInterface.OnClickListener {
	final LinkAccountDialog owner;

	SyncDismissClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LinkAccountDialog.cleanup();
	}
}
