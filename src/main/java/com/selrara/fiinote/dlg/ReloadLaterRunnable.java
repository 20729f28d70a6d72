/*
 * Runnable that starts LinkAccountDialog.runSync with restart on success off. The
 * restart-on-failure setting is read when the runnable runs, not when it is constructed.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;

import com.selrara.fiinote.config.AppSettings;

final class ReloadLaterRunnable implements Runnable {
	final Activity activity;
	final int requestCode;

	ReloadLaterRunnable(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void run() {
		LinkAccountDialog.runSync(activity, requestCode,
		                                AppSettings.getInstance(activity).syncRestartOnFailure, false);
	}
}
