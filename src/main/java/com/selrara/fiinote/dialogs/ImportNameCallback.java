/*
 * Receives the name typed for a new book and asks for confirmation to import the pending file into
 * folder "##" plus the sanitized name, in the store for the chosen section.
 */
package com.selrara.fiinote.dialogs;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dlg.NameCallback;
import com.selrara.fiinote.util.CommonUtils;

final class ImportNameCallback implements NameCallback {
	final ImportTargetClickListener parent;

	ImportNameCallback(final ImportTargetClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onNameConfirmed(final String sectionPath, final String noteName) {
		ImportDialogs.confirmImport(parent.context, parent.currentPath, NoteRegistry.storeForSection(sectionPath), "##"
						+ CommonUtils.sanitizeName(noteName));
	}
}
