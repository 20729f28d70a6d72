/*
 * Places an attachment file into the note's attachment directory under a hashed name, then inserts
 * an image link for it into the editor. run() copies or moves the file and returns whether it
 * worked. onResult reads that Boolean and inserts the text built by NoteLinkSpan.appendImage. The
 * file field carries the new file from run to onResult, so onResult depends on run having
 * succeeded first.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class FileLoadTask implements Task {
	final SpanUtils owner;
	final File inputFile;
	final boolean move;
	final CharSequence text;
	final int imageSize;
	File file;

	FileLoadTask(SpanUtils owner, File inputFile, boolean move, CharSequence text, int imageSize) {
		this.owner = owner;
		this.inputFile = inputFile;
		this.move = move;
		this.text = text;
		this.imageSize = imageSize;
	}

	@Override
	public final Object run() {
		boolean ok = false;
		// Fails without touching any file when the source is missing or no editor state is loaded.
		if (inputFile.exists() && AppSettings.editorState != null) {
			file = CommonUtils.moveToHashedName(inputFile, AppSettings.editorState.getAttachmentDir(), CommonUtils.getFileExtension(inputFile.getName()), move);
			// A null result from moveToHashedName counts as a failure.
			if (file != null) {
				ok = true;
			}
		}
		return ok;
	}

	@Override
	public final void onResult(Object obj) {
		Boolean b = (Boolean) obj;
		if (b != null && b.booleanValue()) {
			owner.activity.prepareEdit();
			// Reuses the caption if it already is a FiiSpannableStringBuilder, wraps any other
			// text, and falls back to the new file's name when text is null.
			owner.activity.getEditorView().menuHandler.insert((CharSequence) NoteLinkSpan.appendImage(text != null && text instanceof FiiSpannableStringBuilder
								? (FiiSpannableStringBuilder) text : new FiiSpannableStringBuilder(text != null ? text : file.getName()),
					file.getName(), 4, imageSize), true, false);
		}
	}
}
