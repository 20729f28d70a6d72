/*
 * Positive-button dialog listener that does nothing; CaptureDialog.onDialogShow installs the
 * button's real click handling.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CapturePositiveListener implements DialogInterface.OnClickListener {
	final CaptureDialog owner;
	CapturePositiveListener(CaptureDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
