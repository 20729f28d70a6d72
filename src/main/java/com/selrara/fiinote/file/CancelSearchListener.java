/*
 * Cancels a running search by setting the static flag that searchDirectory checks before each
 * entry. It then disables the progress dialog's positive button so the click cannot be repeated.
 */
package com.selrara.fiinote.file;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.TaskProgressDialog;

final class CancelSearchListener implements DialogInterface.OnClickListener {
	final FileDialog dialog2;
	final TaskProgressDialog dialog;
	CancelSearchListener(FileDialog dialog2, TaskProgressDialog dialog) {
		this.dialog2 = dialog2;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogx, int which) {
		FileDialog.searchCancelled = true;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

	}
}
