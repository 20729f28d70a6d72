/*
 * Button handler that dismisses its dialog, then calls LinkAccountDialog.runSync for the stored
 * request code. Restart on failure is off, and restart on success is always on.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissAndReloadClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final int requestCode;
	final boolean refresh;

	DismissAndReloadClickListener(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.refresh = true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		LinkAccountDialog.runSync(activity, requestCode, false, refresh);
	}
}
