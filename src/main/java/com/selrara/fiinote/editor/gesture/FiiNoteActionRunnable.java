package com.selrara.fiinote.editor.gesture;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;

/**
 * Creates a new note for action 14, then marks the gesture action as selected; the host must be a
 * FiiNote.
 */
final class FiiNoteActionRunnable implements Runnable {
	
	final GestureRecognizer owner;
	final String actionName;


	FiiNoteActionRunnable(GestureRecognizer owner, String act) {
		this.owner = owner;
		this.actionName = act;
	}

	@Override
	public void run() {
		((FiiNote) owner.host).createNewNote(false);
		((FiiNoteBase) owner.host).setSelection(((FiiNoteBase) owner.host).gestureListener.describe(actionName), 0);
	}
}
