/*
 * Dialog listener that cancels a running rebate check by flagging the shared check task as
 * cancelled and disabling the dialog's positive button.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final RebateCache owner;

	final OfflineCheckTask state;

	final TaskProgressDialog dlg;

	CancelClickListener(RebateCache cache, OfflineCheckTask checkTask, TaskProgressDialog dialog) {
		owner = cache;
		state = checkTask;
		dlg = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// RebateLoader.onResult reads this same flag and returns early, so neither a toast nor the
		// success callback follows a cancel.
		state.cancelled = true;
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
