/*
 * Starts an archive import once the user confirms. The confirmation dialog is closed, then a
 * progress dialog with a range of 100 is shown; it runs an ArchiveImportTask for the chosen
 * archive, notebook and target folder.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class ImportConfirmListener2 implements DialogInterface.OnClickListener {
	final Context context;
	final String path;
	final NotebookManager book;
	final String targetPath;

	ImportConfirmListener2(final Context context, final String path,
			final NotebookManager book, final String targetPath) {
		this.context = context;
		this.path = path;
		this.book = book;
		this.targetPath = targetPath;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		final Context context = this.context;
		final String path = this.path;
		final NotebookManager book = this.book;
		final String targetPath = this.targetPath;
		final TaskProgressDialog pd = new TaskProgressDialog<Boolean>(context,
				R.string.prompt_processing, 100, null);
		pd.setTask(new ArchiveImportTask(path, pd, context, book,
				targetPath));
		pd.show();
	}
}
