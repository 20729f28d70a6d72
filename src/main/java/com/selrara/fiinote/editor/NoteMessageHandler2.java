package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

/**
 * The activity's message handler; in the editor the messages go to the note's own handler.
 */
final class NoteMessageHandler2 extends Handler {
	final FiiNoteBase host;

	NoteMessageHandler2(FiiNoteBase host) {
		this.host = host;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (host instanceof FiiNote && ((FiiNote) host).textHandler != null) {
			((FiiNote) host).textHandler.handleMessage(msg);
		}
	}
}
