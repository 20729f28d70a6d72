/*
 * OK-button handler of the data-source warning dialog, whose click only cancels that dialog.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final DataSourceChangedDialogListener parent;
	CancelDialogListener(DataSourceChangedDialogListener parent) {
		this.parent = parent;
	}
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
