/*
 * Takes the name typed for a new folder and starts the move into it, using the state held by the
 * MoveClickListener that created this callback.
 */
package com.selrara.fiinote.config;

import com.selrara.fiinote.dlg.NameCallback;
import com.selrara.fiinote.util.CommonUtils;

final class NewFolderCallback implements NameCallback {
	final MoveClickListener owner;

    NewFolderCallback(MoveClickListener owner) {
        this.owner = owner;
    }
	
	@Override
	public final void onNameConfirmed(String input, String headline) {
		// The destination is input + "##" + the sanitized headline. For input "Work" and a
		// headline that sanitizeName leaves as "Ideas", it is "Work##Ideas".
		headline = "##" + CommonUtils.sanitizeName(headline);
		NoteRegistry.moveNotesTask(owner.context, owner.category, owner.target, owner.path, input + headline, owner.items);
	}
}
