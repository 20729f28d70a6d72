/*
 * Handles the cancel button of the symbol dialog. It hides the keyboard for the symbol field, then
 * cancels without saving the edits.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.util.CommonUtils;

final class SymbolCancelListener implements DialogInterface.OnClickListener {
	final SymbolDialog symbolDialog;

	SymbolCancelListener(SymbolDialog symbolDialog) {
		this.symbolDialog = symbolDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(symbolDialog.editText);
		dialog.cancel();
	}
}
