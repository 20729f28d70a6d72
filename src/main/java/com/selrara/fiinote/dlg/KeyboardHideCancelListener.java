/*
 * Cancel button of the correction dialog. It hides the keyboard opened for the body field, then
 * cancels so the dialog's cancel listener runs.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.util.CommonUtils;

final class KeyboardHideCancelListener implements DialogInterface.OnClickListener {
	private final CorrectionDialog parent;

	KeyboardHideCancelListener(CorrectionDialog correctionDialog) {
		parent = correctionDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(parent.body);
		dialog.cancel();
	}
}
