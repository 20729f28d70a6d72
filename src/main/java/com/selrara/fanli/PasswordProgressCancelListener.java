/*
 * A progress-dialog button listener used while a password is being submitted. It marks the shared
 * OfflineCheckTask as cancelled, so PasswordSubmitTask.onResult drops the response, and it
 * disables the progress dialog's positive button.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class PasswordProgressCancelListener implements DialogInterface.OnClickListener{
	final PasswordDialog owner;
	final OfflineCheckTask task;
	final TaskProgressDialog dialog;
	PasswordProgressCancelListener(PasswordDialog owner,OfflineCheckTask task,TaskProgressDialog dialog){
		this.owner=owner;
		this.task=task;
		this.dialog=dialog;
	}
	@Override
	public final void onClick(DialogInterface dialog1, int which) {
		this.task.cancelled=true;
		this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
