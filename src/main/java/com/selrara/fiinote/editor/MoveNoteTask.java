/*
 * Moves one note from a source store to a target store under a progress dialog. run() asks the
 * registry to move the named note to the target's prefix plus newName. onResult, on a true result,
 * removes newName's tag from the source store and closes the page by its old name. Otherwise it
 * shows a save-error toast.
 */
package com.selrara.fiinote.editor;

import android.widget.Toast;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class MoveNoteTask implements Task {

	final FiiNote note;

	final String name;

	final String newName;
	final NotebookManager source, target;

	MoveNoteTask(FiiNote note, String name,
			NotebookManager sourceStore,
			NotebookManager targetStore, String newName) {
		this.note = note;
		this.name = name;
		this.source = sourceStore;
		this.target = targetStore;
		this.newName = newName;
	}

	@Override
	public final Object run() {

		return NoteRegistry.moveNotesToSection(note, new String[] { name },
				source, target.getPrefix() + newName);
	}

	@Override
	public final void onResult(Object result) {

		Boolean r = (Boolean) result;
		// A null result counts as failure, the same as false.
		if (r != null && r.booleanValue()) {

			source.removeTag(note, newName);

			note.closePage(name, true, false);
			
		} else {
			Toast.makeText(note, R.string.prompt_save_err,
					Toast.LENGTH_LONG).show();
		}
	}

}
