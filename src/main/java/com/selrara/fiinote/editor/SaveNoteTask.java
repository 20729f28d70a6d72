/*
 * Moves a set of note paths into the notes section given by name, under a progress dialog. On
 * success it removes that name's tag from the target store and reloads the book. A false or null
 * result shows a save-error toast.
 */
package com.selrara.fiinote.editor;

import android.widget.Toast;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class SaveNoteTask implements Task {

	final FiiNote note;
	
	final String[] paths;
	final NotebookManager target;
	final String name;

	SaveNoteTask(FiiNote note, String[] paths,
			NotebookManager target, String name) {
		this.note = note;

		this.paths = paths;
		this.target = target;
		this.name = name;
	}
	
	@Override
	public final Object run() {
		// The destination is "##notes/" plus name, whatever prefix the target store has.
		return NoteRegistry.moveNotesToSection(note, paths,
				target, "##notes/" + name);
	}

	@Override
	public final void onResult(Object result) {

		Boolean r = (Boolean) result;
		if (r != null && r.booleanValue()) {
			
			target.removeTag(note,
					name);
			
			note.reloadBook();
		} else {
			Toast.makeText(note, R.string.prompt_save_err,
					Toast.LENGTH_LONG).show();
		}
	}

}
