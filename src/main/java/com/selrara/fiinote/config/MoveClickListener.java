/*
 * Click handler for a list of destinations. Choosing the placeholder row opens a name dialog to
 * create a new destination. Choosing any other row asks for confirmation before moving there. The
 * fields are passed unchanged to the callbacks it creates, and those callbacks read them back
 * through this object.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.NameInputDialog;
import com.gartabex.freenote.R;

final class MoveClickListener implements DialogInterface.OnClickListener {
	final String[] names;
    final boolean folderMode;
    final Context context;
    final CategoryPanel category;
    final NotebookManager target;
    final String path;
    final String[] items;

	MoveClickListener(String[] names, boolean folderMode, Context context, CategoryPanel category,
			NotebookManager target, String path, String[] items) {
		this.names = names;
		this.folderMode = folderMode;
		this.context = context;
		this.category = category;
		this.target = target;
		this.path = path;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A row whose name, with its section stripped, is "$$$$" stands for a new destination.
		// folderMode picks NewFolderCallback or NoteSaveCallback to receive the name, and the
		// dialog is seeded with that row's base section.
		if ("$$$$".equals(NoteRegistry.stripSection(names[which]))) {
			if (folderMode)
				new NameInputDialog(context, NoteRegistry.baseSectionOf(names[which]), new NewFolderCallback(this), false, null).show();
			else
				new NameInputDialog(context, NoteRegistry.baseSectionOf(names[which]), new NoteSaveCallback(this), true, null).show();
			dialog.dismiss();
		} else {
			// The confirmation shows the section path of the chosen row and hands the row index to
			// DeleteItemClickListener.
			DialogUtils.showConfirmDialog(context, R.string.move_to,
					NoteRegistry.sectionPath(context, names[which]), R.string.yes,
					new DeleteItemClickListener(this, which));
			dialog.dismiss();
		}
	}
}
