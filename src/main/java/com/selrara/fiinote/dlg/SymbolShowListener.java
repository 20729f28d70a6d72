/*
 * Attaches the symbol dialog's HEX button handler once the dialog is shown and its buttons exist.
 * Used on API 8 and later.
 */
package com.selrara.fiinote.dlg;

import android.annotation.TargetApi;
import android.content.DialogInterface;

@TargetApi(8)
final class SymbolShowListener implements DialogInterface.OnShowListener {
	final SymbolDialog symbolDialog;

	SymbolShowListener(SymbolDialog symbolDialog) {
		this.symbolDialog = symbolDialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		symbolDialog.bindHexButton();
	}
}
