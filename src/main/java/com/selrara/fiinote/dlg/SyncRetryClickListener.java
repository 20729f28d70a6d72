/*
 * Retry button of the sync-error dialog. It dismisses rather than cancels, so SyncCancelListener
 * does not run, and then reruns the sync with the same mode and restart flags.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SyncRetryClickListener implements DialogInterface.OnClickListener {
	final SyncTaskCallback owner;

	SyncRetryClickListener(SyncTaskCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		LinkAccountDialog.runSync(owner.activity, owner.mode,
		                           owner.restartOnFailure, owner.restartOnSuccess);
	}
}
