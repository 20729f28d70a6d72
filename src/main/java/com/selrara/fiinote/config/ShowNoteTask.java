/*
 * Rebuilds the temp show/ area with a fresh copy of the note's directory plus the chosen source
 * file. If that works, it opens FiiNoteViewer on them.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class ShowNoteTask implements Task {
	final NoteDocument noteRef;
	final File srcFile;
	final File showFile; // note file corresponding to file in show/

	final File showDir;

	final Context context;

	ShowNoteTask(NoteDocument noteRef, File noteSrc, File noteCache, Context context) {
		this.noteRef=noteRef;
		this.srcFile=noteSrc;
		this.showFile=noteCache;
		this.context=context;
		showDir = new File(PathUtils.getTempPath()+"show/");
	}

	private Boolean copyToShow() {
		try {
			// The whole show/ tree is wiped first, so only one staged note exists at a time.
			CommonUtils.deleteFileTree(showDir);
			showDir.mkdirs();
			CommonUtils.createNoMedia(PathUtils.getTempFile());
			CommonUtils.copyFile(new File(noteRef.getNoteDir()), new File(showDir, noteRef.noteName+".notz"), true);
			// Done last: with showFile inside the copied .notz, as openViewer builds it, the
			// source overwrites the note copied there.
			CommonUtils.copyFile(srcFile, showFile, true);

			return true;
		} catch(Exception e) {}

		return false;
	}

	@Override
	public final Object run() {
		return copyToShow();
	}

	@Override
	public final void onResult(Object result) {
		// Any copy failure leaves no viewer.
		if(result!=null && (Boolean)result) {
			Intent intent=new Intent(context, FiiNoteViewer.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("DEST_FILE", noteRef.getNoteFilePath());
			intent.putExtra("SOURCE_FILE", srcFile.getAbsolutePath());

			context.startActivity(intent);
		}
	}
}
