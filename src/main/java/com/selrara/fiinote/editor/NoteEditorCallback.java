package com.selrara.fiinote.editor;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.Operation;

/**
 * Drives the editor's autosave: a save runs once the user has left the page alone for a moment
 * and there is something to write.
 */
final class NoteEditorCallback implements Operation {
	final FiiNoteBase host;

	NoteEditorCallback(FiiNoteBase host) {
		this.host = host;
	}

	@Override
	public final void doWork() {
		if (host instanceof FiiNote) {
			((FiiNote) host).flushText();
		}
	}

	/**
	 * Ready to save when no task runs and the last touch is at least a second old.
	 */
	@Override
	public final boolean isBusy() {
		return host.active && System.currentTimeMillis() - host.lastTouchTime >= FiiNoteBase.SHORT_DELAY_MS;
	}

	@Override
	public final void setBusy(boolean busy) {
		host.ready = busy;
	}

	@Override
	public final boolean tryWork(boolean force) {
		return host instanceof FiiNote && AppSettings.editorState != null && (force || AppSettings.editorState.dirty || AppSettings.editorState.textChanged
				|| AppSettings.editorState.contentChanged);
	}

	@Override
	public final boolean tryWorkWith(boolean busy, boolean focused) {
		return !(host instanceof FiiNote) || ((FiiNote) host).save(false);
	}
}
