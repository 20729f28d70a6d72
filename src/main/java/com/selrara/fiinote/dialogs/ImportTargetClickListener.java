/*
 * Handles a tap on a target section in the move-to list. It either turns the section into a target
 * folder for the import confirmation or, when a new book is requested, opens a name dialog.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.NameInputDialog;
import com.selrara.fiinote.util.CommonUtils;

final class ImportTargetClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final String[] names;
	final String currentPath;
	ImportTargetClickListener(final String[] names, final Context context,
			final String currentPath) {
		this.names = names;
		this.context = context;
		this.currentPath = currentPath;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// A "$$$$" entry asks for a book name, prefilled with the file name minus its extension;
		// ImportNameCallback continues from there.
		if("$$$$".equals(NoteRegistry.stripSection(names[which]))) {
			new NameInputDialog(context, NoteRegistry.baseSectionOf(names[which]),
					new ImportNameCallback(this), false, NoteRegistry.stripExtension(currentPath)).show();
			dialog.dismiss();
			return;
		}
		final NotebookManager store=NoteRegistry.storeOf(names[which]);
		String path;
		// System sections get a category key built from the file path. Other sections use their
		// stripped name, and a name starting with "$$$$" becomes "##"+rest+"/" plus a unique name
		// derived from the file name; for example, "$$$$Work" gives "##Work/" plus that name.
		if (NoteRegistry.isSystemSection(names[which])) {
			path = NoteRegistry.buildCategoryKey(context, store, currentPath);
		} else {
			path = NoteRegistry.stripSection(names[which]);
			if (path.startsWith("$$$$")) {
				path = "##"+path.substring(4)+"/"+store.uniqueName(context, path.substring(4), CommonUtils.sanitizeName(NoteRegistry.stripExtension(currentPath)));
			}
		}
		ImportDialogs.confirmImport(context,currentPath, store, path);
		dialog.dismiss();
	}
}
