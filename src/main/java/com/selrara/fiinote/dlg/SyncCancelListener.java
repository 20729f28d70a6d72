/*
 * Cancel handler of the sync-error dialog. It resumes the sync thread, then finishes the action
 * for the owner's mode without a restart.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.net.SyncThread;

final class SyncCancelListener implements DialogInterface.OnCancelListener {
	final SyncTaskCallback owner;

	SyncCancelListener(SyncTaskCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SyncThread.getInstance().resume();
		LinkAccountDialog.finishAction(owner.activity, owner.mode, false);
	}
}
