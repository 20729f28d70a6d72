/*
 * Positive-button handler of a delete confirmation. It shows a progress dialog that runs
 * DeleteNoteTask and passes itself, so the task can reach the note screen.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final FiiNote note;

	DeleteConfirmListener(FiiNote note) {
		this.note = note;
	}

	public final void onClick(DialogInterface dialog, int id) {
		new TaskProgressDialog<Boolean>(
				note,
				R.string.prompt_processing,
				-1,
				new DeleteNoteTask(this)).show();
	}
}
