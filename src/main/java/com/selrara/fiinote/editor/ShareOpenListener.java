/*
 * Confirm button of the restore prompt: passes the shared backup path to the backup manager, with
 * the share activity as context.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.restore.BackupManager;

/**
 * Confirms restoring from a shared backup file.
 */
final class ShareOpenListener implements DialogInterface.OnClickListener {
	final ShareIn share;
	final String path;

	ShareOpenListener(ShareIn share, String path) {
		this.share = share;
		this.path = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BackupManager.restoreFromFile(share, path);
	}
}
