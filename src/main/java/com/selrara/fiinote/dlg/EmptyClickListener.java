/*
 * Does nothing when clicked. SymbolDialog gives it to the HEX button, and bindHexButton later puts
 * the real handler on that button.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
	final SymbolDialog symbolDialog;

	EmptyClickListener(SymbolDialog symbolDialog) {
		this.symbolDialog = symbolDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
