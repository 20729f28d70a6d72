/*
 * Task that moves the given notes into the "##notes/" section through NoteRegistry and then
 * reports the outcome and refreshes whichever screen started the move.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class MoveNotesTask implements Task {

	final String[] noteNames;
	final Context context;
	final NotebookManager folder;
	final CategoryPanel category;
	final String parentPath;

	MoveNotesTask(Context context, String[] noteNames,
			NotebookManager folder, CategoryPanel category, String parentPath) {
		this.context = context;
		this.noteNames = noteNames;
		this.folder = folder;
		this.category = category;
		this.parentPath = parentPath;
	}

	@Override
	public final Object run() {
		return NoteRegistry.moveNotesToSection(context, noteNames, folder,
				"##notes/");
	}

	@Override
	public final void onResult(Object result) {
		// The cast expects run's Boolean result; a null or false result shows the save-error
		// toast.
		Boolean ret = (Boolean) result;
		if (ret == null || !ret) {
			Toast.makeText(context, R.string.prompt_save_err,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, R.string.moved, Toast.LENGTH_LONG).show();
		}
		// The gesture is released whatever the outcome. After that a category panel has the tag
		// for the stripped parent path removed and that category selected again; otherwise a
		// browser list or the editor's current page is reloaded.
		AppSettings.releaseGesture();
		if (category != null) {
			String path = NoteRegistry.stripSection(parentPath);
			folder.removeTag(context, path);
			category.selectCategory("##notes/" + path, true, true);
		} else if (context instanceof BrowserActivity) {
			((BrowserActivity) context).refreshList(false, true);
		} else if (context instanceof FiiNote) {
			((FiiNote) context).reloadPage(((FiiNote) context).getCurrentPage(),
					0L, -1, null, -1, false, true);
		}
	}

}
