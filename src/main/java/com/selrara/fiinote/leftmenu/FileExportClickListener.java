/*
 * Click handler that opens a folder picker for exporting, listing the registry's storage paths and
 * starting at the last export directory.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.AttachmentHelper;

final class FileExportClickListener implements View.OnClickListener {
	final SettingsPanel panel;
	final Activity activity;

	FileExportClickListener(SettingsPanel attMenu,Activity activity) {
		this.panel = attMenu;
		this.activity = activity;
	}

	@Override
	public final void onClick(View item) {
		// Storage is checked before the picker opens.
		PathUtils.checkStorage(true);
		// Request code 22 tags this picker; a null filter is passed, and the last export directory
		// comes from the AppSettings instance for this activity.
		AttachmentHelper.showPathDialog(activity, 22, null, false,
				NoteRegistry.getStoragePaths(), AppSettings.getInstance(activity).lastExportDir);
	}
}
