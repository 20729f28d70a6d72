/*
 * Runs after the list save. It moves the note's cursor to 0 if it sits elsewhere, reloads, then
 * reopens the current note. Any exception in these steps is ignored.
 */
package com.selrara.fiinote.dlg;

final class ListRefreshRunnable implements Runnable {

	final com.selrara.fiinote.dlg.ConfirmListSaveListener parent;

	ListRefreshRunnable(com.selrara.fiinote.dlg.ConfirmListSaveListener savetask) {
		parent = savetask;
	}

	@Override
	public final void run() {
		try {
			if (parent.note.cursorPosition != 0 && parent.note.cursorPosition != -1) {
				parent.note.setCursorPosition(0, true);
			}
			parent.note.reload();
			parent.note.openNote(parent.note.getCurrentId(), 0L, -1, null, -1, false, true);
		} catch (Exception e) {
		}
	}
}
