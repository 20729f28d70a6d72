/*
 * OK button of the per-note sync error prompt: cancels instead of dismissing, so
 * SyncCancelListener2 reopens the UrlDialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SyncDismissListener implements
DialogInterface.OnClickListener {
	final SyncResultCallback parent;
	
	SyncDismissListener(SyncResultCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog1, int which) {
		dialog1.cancel();
	}
}
