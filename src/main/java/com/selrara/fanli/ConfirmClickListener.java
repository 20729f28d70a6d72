/*
 * Dialog click handler that cancels a linked offline-check task and disables the dialog's positive
 * button.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	ConfirmClickListener(FavoriteStore owner, OfflineCheckTask task,
			TaskProgressDialog dialog) {
		this.owner = owner;
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface,
			int which) {
		// The task classes in this package check this flag in onResult and skip their work once it
		// is set.
		this.task.cancelled = true;
		// -1 is DialogInterface.BUTTON_POSITIVE, so the positive button cannot be pressed again.
		this.dialog.getButton(-1).setEnabled(false);
	}

	private final FavoriteStore owner;
	private final OfflineCheckTask task;
	private final TaskProgressDialog dialog;
}
