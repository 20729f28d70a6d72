/*
 * Releases the shared QR code state whenever the barcode dialog is cancelled, whether by the back
 * key, an outside touch or one of its buttons.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.util.QrCode;

final class BarcodeCancelListener implements DialogInterface.OnCancelListener {
	final BarcodeDialog owner;

	BarcodeCancelListener(BarcodeDialog aThis) {
		owner = aThis;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		QrCode.release();
	}
}
