/*
 * Negative-button handler for the capture dialog; cancelling fires CaptureDismissListener, which
 * finishes a ShareIn host activity.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CaptureCancelListener implements DialogInterface.OnClickListener {
	final CaptureDialog owner;
	CaptureCancelListener(CaptureDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
