/*
 * Show listener that restyles the zoom dialog's buttons and installs the OK handler once the
 * buttons exist.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ZoomDialogShowListener implements DialogInterface.OnShowListener {
	final ZoomDialog zoomDialog;

	ZoomDialogShowListener(ZoomDialog dialog) {
		zoomDialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface dialog) {

		zoomDialog.styleButtons();
	}
}
