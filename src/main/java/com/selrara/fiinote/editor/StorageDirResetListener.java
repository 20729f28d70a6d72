/*
 * Negative button of the data-source warning. It closes the command bar with code 9, then resets
 * the storage root.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;
import android.os.Environment;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;

final class StorageDirResetListener implements
	DialogInterface.OnClickListener {

	final DataSourceChangedDialogListener parent;
	
	StorageDirResetListener(DataSourceChangedDialogListener parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int id) {
		
		parent.note.commandBar.close(9);
		// Storage type 1 sets the root to the external storage directory path; any other type
		// clears it with null.
		if (PathUtils.getStorageType() == 1) {
			AppSettings
					.setStorageRoot(Environment.getExternalStorageDirectory()
							.getAbsolutePath());
		} else
			AppSettings.setStorageRoot(null);
	}
}
