/*
 * Builds a name of the form old name, "$$$$", sanitized new name, and hands it to
 * NoteRegistry.moveNotesTask along with the listener's context, category, target, path and items.
 */
package com.selrara.fiinote.config;

import com.selrara.fiinote.dlg.NameCallback;
import com.selrara.fiinote.util.CommonUtils;

final class NoteSaveCallback implements NameCallback {

	final MoveClickListener listener;

	NoteSaveCallback(MoveClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onNameConfirmed(String oldName, String newName) {
		String name = oldName + "$$$$" + CommonUtils.sanitizeName(newName);
		NoteRegistry.moveNotesTask(listener.context, listener.category,
				listener.target, listener.path, name, listener.items);
	}

}
