/*
 * When the symbol dialog's HEX button is pressed, opens a text input dialog titled HEX.
 * HexInputCallback handles the value entered there.
 */
package com.selrara.fiinote.dlg;

import android.text.InputType;
import android.view.View;

final class HexInputClickListener implements View.OnClickListener {
	final SymbolDialog symbolDialog;

	HexInputClickListener(SymbolDialog symbolDialog) {
		this.symbolDialog = symbolDialog;
	}

	@Override
	public void onClick(View v) {
		new TextInputDialog(symbolDialog.context, "HEX", 0, InputType.TYPE_CLASS_TEXT, null, symbolDialog.context.getString(android.R.string.ok), new HexInputCallback(this)).show();
	}
}
