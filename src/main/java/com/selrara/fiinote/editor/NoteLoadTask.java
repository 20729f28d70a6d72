/*
 * Checks for a recent screenshot off the UI thread and stores the answer in three flags of the
 * note screen. When the check succeeded, it redraws the editor views back on the UI thread.
 */
package com.selrara.fiinote.editor;

import android.os.AsyncTask;

final class NoteLoadTask extends AsyncTask<Boolean, Void, Boolean> {

	final NoteMessageHandler handler;

	NoteLoadTask(NoteMessageHandler handler) {
		this.handler = handler;
	}

	protected final Boolean doInBackground(Boolean... params) {

		try {
			handler.note.hasClipboard = handler.note.clockHighlighted = handler.note.hasScreenshot = ClipboardHelper.hasRecentScreenshot();
			return true;
		} catch (Throwable t) {
			return false;
		}

	}

	protected final void onPostExecute(Boolean result) {

		if (result != null && result.booleanValue()) {
			try {
				handler.note.editView.invalidate();
				// The editor may be null, in which case only the edit view is redrawn.
				if (handler.note.editor != null)
					handler.note.editor.invalidate();
			} catch (Throwable t) {
			}
		}
	}
}
