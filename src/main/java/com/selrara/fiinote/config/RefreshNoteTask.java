/*
 * Reopens the current note in the editor after leaving any edit mode other than 0 or -1 and
 * cancelling gestures; errors are swallowed.
 */
package com.selrara.fiinote.config;

import com.selrara.fiinote.editor.FiiNote;

final class RefreshNoteTask implements Runnable {
	final FiiNote note;

	RefreshNoteTask(FiiNote note) {
		this.note=note;
	}

	@Override
	public final void run() {
		try {
			if(note.editMode!=0 && note.editMode!=-1)
				note.setEditMode(0, true);

			note.editor.cancelGestures();
			note.openNote(note.getCurrentNote(), 0, -1, null, -1, false, true);
		} catch(Exception e) {
		}
	}
}
