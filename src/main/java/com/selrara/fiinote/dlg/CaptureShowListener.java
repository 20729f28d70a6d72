/*
 * Show listener that lets the capture dialog style its buttons and install its positive-button
 * handler once it is visible.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CaptureShowListener implements DialogInterface.OnShowListener {
	final CaptureDialog owner;
	CaptureShowListener(CaptureDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onShow(DialogInterface dialog) {
		owner.onDialogShow();
	}
}
