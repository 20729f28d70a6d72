package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.net.SyncThread;

final class ReloadOnCancelListener implements DialogInterface.OnCancelListener {
	final Activity activity;
	final int requestCode;

	ReloadOnCancelListener(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling ends the action with no restart; the sign-in's hold on the sync worker ends.
		SyncThread.getInstance().resume();
		LinkAccountDialog.finishAction(activity, requestCode, false);
	}
}
