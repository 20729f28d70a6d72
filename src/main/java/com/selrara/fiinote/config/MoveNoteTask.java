/*
 * Moves notes into a notebook section through NoteRegistry. On the result it reports success or
 * failure in a toast and refreshes whichever screen started the move.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class MoveNoteTask implements Task {
	final String[] files;

	final NotebookManager target;
	final String path;

	final Context context;

	final String destination;

	final CategoryPanel category;

	MoveNoteTask(Context context, String[] files, NotebookManager target, String path, CategoryPanel category, String destination) {
		this.context=context;

		this.files=files;

		this.target=target;
		this.path=path;

		this.category=category;
		this.destination=destination;
	}

	@Override
	public final Object run() {
		return NoteRegistry.moveNotesToSection(context, files, target, path);
	}

	@Override
	public final void onResult(Object result) {
		// A null result counts as failure.
		if(result!=null && (Boolean)result) {
			Toast.makeText(context, R.string.moved, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		}

		// Released on every result, success or not.
		AppSettings.releaseGesture();

		// From a category panel, the destination's tag is removed from the target and the target's
		// "##all" category is selected again.
		if(category!=null && target!=null) {
			target.removeTag(context, NoteRegistry.stripSection(destination));
			category.selectCategory(target.getPrefix()+"##all", true, true);
		} else if(context instanceof BrowserActivity) {
			((BrowserActivity)context).refreshList(false, true);
		} else if(context instanceof FiiNote) {
			NoteEntry ni=((FiiNote)context).getCurrentNote();
			// If the current note is the saved current page, its folder is opened quietly before
			// the note is reopened.
			if(ni.fileName.equals(AppSettings.getInstance(null).curPage)) {
				AppSettings.openPageQuiet(ni.folder);
			}

			((FiiNote)context).openNote(ni, 0, -1, null, -1, false, true);
		}
	}
}
