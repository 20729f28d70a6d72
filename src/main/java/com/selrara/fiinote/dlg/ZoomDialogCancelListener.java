/*
 * Cancel handler for the zoom dialog with an empty body; cancelling leaves the editor's zoom
 * unchanged.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ZoomDialogCancelListener implements DialogInterface.OnCancelListener {
	final ZoomDialog zoomDialog;

	ZoomDialogCancelListener(ZoomDialog dialog) {
		zoomDialog = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {

	}
}
