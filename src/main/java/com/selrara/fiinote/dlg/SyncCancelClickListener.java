/*
 * OK button of the sync-error dialog. It cancels rather than dismisses, so SyncCancelListener
 * resumes sync and finishes the action.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SyncCancelClickListener implements DialogInterface.OnClickListener {
	final SyncTaskCallback owner;

	SyncCancelClickListener(SyncTaskCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
