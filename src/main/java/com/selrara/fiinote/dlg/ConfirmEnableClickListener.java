/*
 * Does the same as ConfirmDisableClickListener but is tied to a LinkAccountDialog. Raising the
 * flag makes OfflineCheckTask.isBlocked true, and FetchTaskCallback.onResult drops its result once
 * the flag is set.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ConfirmEnableClickListener implements DialogInterface.OnClickListener {
	final LinkAccountDialog owner;
	final OfflineCheckTask flag;
	final TaskProgressDialog alertDialog;

	ConfirmEnableClickListener(LinkAccountDialog owner, OfflineCheckTask flag,
			TaskProgressDialog task) {
		this.owner = owner;
		this.flag = flag;
		this.alertDialog = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		flag.cancelled = true;
		// Disabling the positive button stops it from being pressed again.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
