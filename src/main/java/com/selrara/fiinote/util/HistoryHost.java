/*
 * Implemented by a context that owns an AutoSaveTimer; UndoManager checks for it to schedule a
 * save after undo and redo.
 */
package com.selrara.fiinote.util;

public interface HistoryHost {
	public AutoSaveTimer getHistory();
}
