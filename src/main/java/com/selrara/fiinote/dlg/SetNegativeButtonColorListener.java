/*
 * Show listener that recolors the positive button with a fixed opaque color. It uses the stored
 * AlertDialog, not the one passed to onShow.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Sets positive button text color to gray after dialog shown.
 */
final class SetNegativeButtonColorListener implements DialogInterface.OnShowListener {
	final AlertDialog dialog;
	final int buttonId;

	SetNegativeButtonColorListener(AlertDialog dialog) {
		this.dialog = dialog;
		this.buttonId = DialogInterface.BUTTON_POSITIVE;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// It runs on show because AlertDialog buttons are only available once the dialog has been
		// created, and show ensures that.
		this.dialog.getButton(buttonId).setTextColor(0xff808080);
	}
}
