/*
 * Acts on the restore choice: index 0 restores the last backup, index 1 opens a file picker for a
 * zip archive.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.restore.BackupManager;
import com.selrara.fiinote.editor.AttachmentHelper;

final class RestoreOptionListener implements
		DialogInterface.OnClickListener {
	final RestoreClickListener clickListener;

	RestoreOptionListener(RestoreClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			BackupManager.instance.restoreLastBackup(clickListener.activity);
		} else if (which == 1) {
			// Request code 19 tags this picker; its filter allows only .zip names and it opens at
			// the last export directory.
			AttachmentHelper.showPathDialog(clickListener.activity, 19, "*.zip",
					true, null, AppSettings.getInstance(clickListener.activity)
							.lastExportDir);
		} else if (which == 2) {
			AttachmentHelper.showGalleryPicker(clickListener.activity);
		}
		// The dialog is dismissed after every choice, including indexes that match no branch.
		dialog.dismiss();
	}
}
