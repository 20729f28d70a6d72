/*
 * Cancels the template download from its progress dialog by setting the shared check task's flag
 * and dismissing the dialog.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

/**
 * Cancels the template download.
 */
final class ProgressCancelListener implements DialogInterface.OnClickListener {
	final OfflineCheckTask checkTask;
	final TaskProgressDialog<?> dialog;

	ProgressCancelListener(OfflineCheckTask checkTask, TaskProgressDialog<?> dialog) {
		this.checkTask = checkTask;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
		// A download task holding this same check task reads the flag after its transfer and again
		// in onResult, so it then deletes the file and shows nothing.
		checkTask.cancelled = true;
		dialog.dismiss();
	}
}
