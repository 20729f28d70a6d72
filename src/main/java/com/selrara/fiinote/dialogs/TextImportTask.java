/*
 * Background task that saves shared text, an optional subject and an optional attached file as a
 * new note. The note goes into the notes store's "##unfiled" folder under a random id. convert
 * works under the note registry lock, and onResult passes folderName, folderId and the Boolean
 * outcome to ImportHelper.showImportResult. Unlike FileImportTask, it never appends to an existing
 * note and takes no notebook argument.
 */
package com.selrara.fiinote.dialogs;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.IOException;

final class TextImportTask implements Task {
	final CharSequence text;
	final ShareIn shareIn;
	final File file;
	final CharSequence subject;
	final String encoding;
	final String tag;
	String folderName;
	String folderId;

	TextImportTask(CharSequence text, ShareIn activity, File attFile,
			CharSequence subject, String encoding, String ext) {
		this.text = text;
		this.shareIn = activity;
		this.file = attFile;
		this.subject = subject;
		this.encoding = encoding;
		this.tag = ext;
	}

	private Boolean convert() {
		try {
			try {
				// Pauses one second before importing; an interrupted sleep is ignored.
				Thread.sleep(1000);
			} catch (Exception e) {

			}
			// The text is made editable so the attachment link can be appended before saving.
			FiiSpannableStringBuilder ssb = SpanUtils.toEditable(text);
			synchronized (NoteRegistry.lock) {
				folderName = NoteRegistry.getNotesStore().getPrefix() + "##unfiled";
				folderId = NoteEntry.randomId();
				if (file != null) {
					// files above 20 MB are only linked, smaller ones are copied as attachments
					if (file.length() > 20 * 1024 * 1024) {
						ssb.append(NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(file.getName()), "file://" + file.getAbsolutePath(),
								3, 7));
					} else {
						// The file is copied, not moved, into this note's attachment directory
						// under a hashed name; a null result aborts the import.
						File dstfile = CommonUtils
								.moveToHashedName(
										file,
										NoteDocument
												.getAttachmentDir(
														folderName,
														folderId),
										CommonUtils
												.getFileExtension(file.getName()),
										false);
						if (dstfile == null)
							throw new IOException();
						// Only the hashed file name goes into the link, since the file is now in
						// this note's attachment directory.
						String imgName = dstfile.getName();
						int align = SpanUtils.encodingFlags(encoding);
						ssb.append(NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(
								file.getName()), imgName,
								4, align));
					}
				}
				NoteDocument doc = new NoteDocument(folderName, folderId, null, null);
				doc.text = ssb;
				// The current time becomes the note id. A non-null subject becomes an explicit
				// title, and titleSet records whether one was given.
				doc.noteId = System.currentTimeMillis();
				doc.modified = true;
				doc.titleOverride = subject != null ? subject.toString() : null;
				doc.titleSet = doc.titleOverride != null;
				// A failed save is turned into an exception, so the task reports false.
				if (!doc.save(shareIn, true, false, true)) {
					throw new IOException();
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Object run() {
		return convert();
	}

	@Override
	public void onResult(Object result) {
		Boolean bval = (Boolean) result;
		ImportHelper.showImportResult(shareIn, bval, folderName, folderId);
	}

}
