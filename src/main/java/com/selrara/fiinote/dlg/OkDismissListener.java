/*
 * OK handler that cancels the dialog rather than dismissing it, so the dialog's cancel listener
 * runs just as it does for a back press.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class OkDismissListener implements DialogInterface.OnClickListener {
	final ExportedFileDialog dlg;
	OkDismissListener(final ExportedFileDialog dlg) {
		this.dlg = dlg;
	}


	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
	}
}
