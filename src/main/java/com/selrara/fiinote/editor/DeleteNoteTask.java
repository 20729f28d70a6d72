/*
 * Background task run under a progress dialog. run() resets the trash store's index for the note
 * screen and returns true. onResult then shows a long "deleted" toast. When the current section is
 * the trash, it also leaves the trash: it opens the last page of the current book, switches the
 * section to that book's notes and may open a link for the page's folder.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class DeleteNoteTask implements Task {

	final DeleteConfirmListener parent;
	
	DeleteNoteTask(DeleteConfirmListener parent) {
		this.parent = parent;
	}

	@Override
	public final Object run() {

		NoteRegistry.getTrashStore()
				.resetIndex(parent.note);

		return true;
	}

	@Override
	public final void onResult(Object result) {
		parent.note.showToast(R.string.deleted, Toast.LENGTH_LONG);

		if (NoteRegistry
				.isTrashSection(AppSettings.currentSection)) {

			String bookKey = AppSettings
					.getInstance((Context) null).getCurrentBook();

			NotebookManager store = NoteRegistry
					.getNotesStore();

			NoteEntry next = store
					.getLastPage(bookKey);
			// A book with no pages gets a new page, so there is always a page to open.
			if (next == null) {
				// For a tag key, both the new page and the section switch go to the "##all" book
				// instead.
				if (NoteRegistry.isTagKey(bookKey))
					bookKey = "##all";
				next = store.createPage(
						parent.note,
						bookKey, null, 0);
			}
			AppSettings.currentSection = "##notes/"
					+ bookKey;
			parent.note.openPage(next, 0L,
					-1,
					null,
					-1,
					false, true);
			// The link is opened only when the page records a missing time or its file still
			// exists.
			if (next.missingSince != 0
					|| !next.isFileMissing()) {
				LinkStore.openLink(parent.note,
								next.folder);
			}
		}
	}
}
