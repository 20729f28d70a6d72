/*
 * Button handler for LinkAccountDialog's dialogs that cancels the clicked dialog instead of
 * dismissing it, so the dialog's cancel listener runs.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
	final LinkAccountDialog owner;

	CancelDialogClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
