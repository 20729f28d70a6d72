/*
 * A progress-dialog button listener for the share download. It sets the shared OfflineCheckTask's
 * cancelled flag, which DownloadTask.onResult checks, and disables the progress dialog's positive
 * button.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class ProgressCancelFlagListener implements DialogInterface.OnClickListener{
	final OfflineCheckTask task;
	final TaskProgressDialog dialog;
	ProgressCancelFlagListener(OfflineCheckTask task,TaskProgressDialog dialog){
		this.task=task;this.dialog=dialog;
	}
	@Override
	public final void onClick(DialogInterface dialog1, int which) {
		task.cancelled=true;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
