/*
 * Finishes a file pick: on confirmation it puts the path of the FileDialog's selectedFile into
 * RESULT_PATH, sets RESULT_OK and closes the activity.
 */
package com.selrara.fiinote.file;

import android.content.DialogInterface;

final class ConfirmResultListener implements DialogInterface.OnClickListener {
	final FileDialog dialog;
	ConfirmResultListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// selectedFile was set by onListItemClick just before this confirm dialog was shown.
		this.dialog.getIntent().putExtra("RESULT_PATH", this.dialog.selectedFile.getPath());
		this.dialog.setResult(FileDialog.RESULT_OK, this.dialog.getIntent());
		
		this.dialog.finish();
	}
}
