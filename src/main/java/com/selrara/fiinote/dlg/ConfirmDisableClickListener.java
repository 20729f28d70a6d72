/*
 * Button handler that sets the shared OfflineCheckTask's cancelled flag, which makes isBlocked
 * return true, and then disables the progress dialog's positive button.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ConfirmDisableClickListener implements DialogInterface.OnClickListener {
	final OfflineCheckTask flag;
	final TaskProgressDialog alertDialog;

	ConfirmDisableClickListener(OfflineCheckTask flag, TaskProgressDialog task) {
		this.flag = flag;
		this.alertDialog = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		flag.cancelled = true;
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
