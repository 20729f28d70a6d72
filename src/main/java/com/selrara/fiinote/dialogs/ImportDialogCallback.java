/*
 * Receives the outcome of the text charset dialog. Choosing a charset starts a DirectoryImportTask
 * inside a progress dialog, and cancelling finishes a ShareIn activity. Its fields carry the
 * source file, path, notebook and context to that task.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;

import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.dlg.TextInputCallback;
import com.selrara.fiinote.editor.ShareIn;
import com.gartabex.freenote.R;

import java.io.File;

final class ImportDialogCallback implements TextInputCallback
{
	@Override
	public void onCharsetChosen(String charset)
	{
		// The progress maximum is the directory's entry count, matching one increment per entry,
		// or -1 for a single file.
		@SuppressWarnings({ "rawtypes", "unchecked" })
		TaskProgressDialog tpd = new TaskProgressDialog(context, R.string.prompt_processing, file.isDirectory() ? file.list().length
				: -1, null);
		tpd.setTask(new DirectoryImportTask(this, charset, tpd));
		tpd.show();
	}

	@Override
	public void onCancelled()
	{
		if (context instanceof ShareIn)
			((ShareIn) context).finish();
	}

	final Context context;
	final File file;
	final NotebookManager noteBook;
	final String path;

	ImportDialogCallback(Context context, File file, NotebookManager noteBook, String path)
	{
		this.context = context;
		this.file = file;
		this.noteBook = noteBook;
		this.path = path;
	}
}
