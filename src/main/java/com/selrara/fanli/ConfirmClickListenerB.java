/*
 * Click handler that marks the linked offline-check task cancelled and greys out the dialog's
 * positive button.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class ConfirmClickListenerB implements DialogInterface.OnClickListener {
	ConfirmClickListenerB(FavoriteStore owner, OfflineCheckTask task,
			TaskProgressDialog dialog) {
		this.owner = owner;
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface,
			int which) {
		// FavAddTask, FavListTask and FavRemoveTask read this flag before acting on their results.
		this.task.cancelled = true;
		// -1 is DialogInterface.BUTTON_POSITIVE, so a second press on that button is blocked.
		this.dialog.getButton(-1).setEnabled(false);
	}

	private final FavoriteStore owner;
	private final OfflineCheckTask task;
	private final TaskProgressDialog dialog;
}
