package com.selrara.fiinote.file;

import android.view.View;

import com.selrara.fiinote.dlg.DialogUtils;

/**
 * Asks for confirmation of the current folder, showing its storage label, or its path when there
 * is none, in the message.
 */
final class SelectFolderClickListener implements View.OnClickListener {
	final FileDialog dialog;
	SelectFolderClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		final String sn= dialog.getStorageLabel(dialog.currentPath);
		final String format = dialog.message.replace("%s", sn==null?dialog.currentPath:sn);
		DialogUtils.showConfirmDialog(dialog, dialog.titleRes, format, android.R.string.ok, new ConfirmFolderListener(this));
		
	}
}
