/*
 * Retry button of the per-note sync error prompt: dismiss() avoids the cancel listener, then
 * runNoteSync restarts for the same note.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SyncRetryListener implements
DialogInterface.OnClickListener {
	final SyncResultCallback parent;

	SyncRetryListener(SyncResultCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.owner.runNoteSync(parent.noteId);
	}
}
