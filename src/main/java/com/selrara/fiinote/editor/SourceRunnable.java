/*
 * Runnable that restores the last backup, using the share listener's note screen as context.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.restore.BackupManager;

final class SourceRunnable implements Runnable{
	final ShareClickListener source;

	SourceRunnable(ShareClickListener source) {
		this.source = source;
	}

	public final void run() {
		BackupManager.restoreLastBackup(source.note);
	}
}
