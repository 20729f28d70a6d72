/*
 * Runs a single-note preview export as a progress-dialog task and decides what to show afterwards.
 * run asks the owner's startExport for one file, with fixed layout flags and page scale 0 in image
 * mode or 1 otherwise. onResult previews that file, or falls back to the full share export when
 * nothing was written.
 */
package com.selrara.fiinote.export;

import android.app.Activity;

import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.Task;

class ExportCallback implements Task {
	@Override
	public Object run() {
		
		return owner.startExport(mailMode, withText, true, 0, imageMode ? 0 : 1, null, false, true, false, 0, 0);
	}

	@Override
	public void onResult(Object result) {
		ExportResult dr = (ExportResult) result;
		// Null means startExport wrote no file, so every note is rendered and sent through the
		// share path instead.
		if (dr == null) {
			new FileLocator()
					.exportWithProgress(activity,
							noteStore,
							paths,
							withText, 
							mailMode, 
							imageMode,
							sorted,
							sizeMode,
							owner.imageWidth, owner.imageHeight);
			return;
		}
		
		// Previews at sizeMode, or at 3 when sizeMode is 0 or less; the next argument is 3 when a
		// picture was written and 2 otherwise.
		new PreviewDialog(
				activity, 
				dr.path,
				owner, 
				sizeMode > 0 ? sizeMode : 3,
				!owner.hasImage ? 2
						: 3,
				owner.imageWidth, owner.imageHeight).show13();
	}
	
	final FileLocator owner;
	final boolean mailMode;
	final String[] paths;
	final Activity activity;
	final boolean withText;
	final boolean imageMode;
	final boolean sorted;
	final int sizeMode;
	final NotebookManager noteStore;

	ExportCallback(FileLocator owner,
			boolean mailMode, boolean withText,
			boolean imageMode, Activity activity, NotebookManager noteStore,
			String[] paths,
			boolean sorted, int sizeMode) {
		this.owner = owner;
		this.mailMode = mailMode;
		this.activity = activity;
		this.withText = withText;
		this.imageMode = imageMode;
		this.noteStore = noteStore;
		this.paths = paths;
		this.sorted = sorted;
		this.sizeMode = sizeMode;
	}
	
}
