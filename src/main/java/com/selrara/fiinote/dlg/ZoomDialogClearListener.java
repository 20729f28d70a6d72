/*
 * Cancel button handler for the zoom dialog. It hides the soft keyboard from the input first, then
 * cancels the dialog, which runs its cancel listener.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.util.CommonUtils;

final class ZoomDialogClearListener implements DialogInterface.OnClickListener {
	final ZoomDialog zoomDialog;

	ZoomDialogClearListener(ZoomDialog dialog) {
		zoomDialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(zoomDialog.input);
		dialog.cancel();
	}
}
