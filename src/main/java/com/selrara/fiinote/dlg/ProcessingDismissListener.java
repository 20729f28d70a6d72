/*
 * Cancel handler that runSync installs on the link-download progress dialog: sets the
 * OfflineCheckTask flag shared with downloadNote and LinkTaskCallback.onResult, then disables the
 * progress dialog's positive button so it can't fire twice.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ProcessingDismissListener implements DialogInterface.OnClickListener {
	final UrlDialog owner;
	final OfflineCheckTask cancelFlag;
	final TaskProgressDialog progressDialog;
	
	ProcessingDismissListener(UrlDialog owner,OfflineCheckTask cancelFlag,TaskProgressDialog progressDialog) {
		this.owner = owner;
		this.cancelFlag = cancelFlag;
		this.progressDialog = progressDialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialog1, int which) {
		cancelFlag.cancelled=true;
		progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}
}
