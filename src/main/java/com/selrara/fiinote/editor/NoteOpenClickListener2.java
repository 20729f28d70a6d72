/*
 * On click, hides the command bar and scroll view, then moves a trashed note back out of the
 * trash. It looks the note up in the trash store and, if found, moves it under a progress dialog
 * into the store of the current section. The target folder name is the page's own folder with its
 * section part stripped.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class NoteOpenClickListener2 implements View.OnClickListener {

	final FiiNote note;
	final String noteId;

	NoteOpenClickListener2(FiiNote note, String noteId) {

		this.note = note;
		this.noteId = noteId;
	}

	public final void onClick(View view) {

		note.commandBar.hide();
		note.scrollView.hide();
		
		NoteEntry page = NoteRegistry.getTrashStore().getPage(noteId);

		// An id the trash store does not know does nothing beyond hiding the panels.
		if (page != null) {
			
			String _source_cat = page.folder;
			String _target_cat = AppSettings.currentSection;
			NotebookManager sourceStore = NoteRegistry.getTrashStore();
			NotebookManager targetStore = NoteRegistry
					.storeOf(_target_cat);
			// When the current section resolves to the trash store itself, there is nowhere to
			// move to.
			if (targetStore == sourceStore)
				return;

			_source_cat = NoteRegistry.stripSection(_source_cat);
			new TaskProgressDialog<Boolean>(note,
					R.string.prompt_processing, -1, new MoveNoteTask(note,
							page.fileName, sourceStore, targetStore,
							_source_cat)).show();
		}
	}
}
