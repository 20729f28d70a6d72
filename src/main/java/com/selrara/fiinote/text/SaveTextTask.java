/*
 * Copies a named file from the current document's attachments directory to a chosen target as a
 * task, then shows a saved or failed toast; a null result also counts as failure.
 */
package com.selrara.fiinote.text;

import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class SaveTextTask implements Task {
	final NoteLinkSpan owner;
	final String text;
	final File nf;
	final FiiNote fn;

	SaveTextTask(NoteLinkSpan nn,String text, File nf,FiiNote fn) {
		super();
		this.owner = nn;
		this.text = text;
		this.nf = nf;
		this.fn = fn;
	}

	private Boolean saveToDirTask() {
		try {
			// The attachments directory is read when the task runs, not when it is built.
			CommonUtils.copyFile(new File(AppSettings.currentDoc.getAttachmentsDir(), text), nf, true);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final Object run() {
		return saveToDirTask();
	}

	@Override
	public final void onResult(Object ok) {
		if (ok == null || !(Boolean) ok){
			Toast.makeText(fn, R.string.failed,Toast.LENGTH_LONG).show();
		}else
			Toast.makeText(fn, R.string.saved,Toast.LENGTH_LONG).show();
	}
}
