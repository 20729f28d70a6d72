/*
 * Finishes a folder pick: it puts the FileDialog's current path into the RESULT_PATH extra, sets
 * RESULT_OK with that intent and closes the activity.
 */
package com.selrara.fiinote.file;

import android.content.DialogInterface;

final class ConfirmFolderListener implements DialogInterface.OnClickListener {
	final SelectFolderClickListener parent;

	ConfirmFolderListener(SelectFolderClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.dialog.getIntent().putExtra("RESULT_PATH", parent.dialog.currentPath);
		parent.dialog.setResult(FileDialog.RESULT_OK, parent.dialog.getIntent());
		
		parent.dialog.finish();
	}
}
