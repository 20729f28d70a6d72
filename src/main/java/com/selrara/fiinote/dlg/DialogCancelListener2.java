/*
 * Cancel button of the barcode dialog. It cancels rather than dismisses, so BarcodeCancelListener
 * releases the QR code state.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnClickListener {
	final BarcodeDialog owner;

	DialogCancelListener2(BarcodeDialog aThis) {
		owner = aThis;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dialog.cancel();
	}
}
