/*
 * On API level 8 and later, styles the dialog's buttons once it is shown and the buttons exist.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class InputShowListener implements DialogInterface.OnShowListener {
	final TextInputDialog owner;

	InputShowListener(TextInputDialog aThis) {
		owner = aThis;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		DialogUtils.styleDialogButtons(owner.dialog);
	}
}
