package com.selrara.fiinote.editor.gesture;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;

/**
 * Deletes the page for action 14, then marks the gesture action as selected; the host must be a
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
		((FiiNote) owner.host).deletePage(false);
		((FiiNoteBase) owner.host).setSelection(((FiiNoteBase) owner.host).gestureLabels.describe(actionName), 0);
	}
}
