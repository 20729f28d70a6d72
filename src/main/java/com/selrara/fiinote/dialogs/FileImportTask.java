/*
 * Background task that saves shared text, an optional subject and an optional attached file,
 * either into an existing note or into a new one. When noteBook has a page for folder and that
 * page's note file exists and is readable, the content is appended to that note. Otherwise a new
 * note is created under the notebook prefix plus "##unfiled", with a random id. Both paths set
 * folderName and folderId, which onResult passes to ImportHelper.showImportResult along with the
 * Boolean outcome.
 */
package com.selrara.fiinote.dialogs;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.IOException;

final class FileImportTask implements Task {
	final CharSequence text;
	final NotebookManager noteBook;
	final String folder;
	final ShareIn shareIn;
	final File file;
	final CharSequence subject;
	final String encoding;
	final String tag;
	/**
	 * Folder path and note key shown by onResult. When appending, they are the existing note's
	 * folder and the folder argument; otherwise they are the unfiled prefix path and a fresh
	 * random id.
	 */
	String folderName;
	String folderId;

	FileImportTask(CharSequence text, NotebookManager noteBook, String folder,
			ShareIn activity, File attFile, CharSequence subject,
			String encoding, String ext) {
		this.text = text;
		this.noteBook = noteBook;
		this.folder = folder;
		this.shareIn = activity;
		this.file = attFile;
		this.subject = subject;
		this.encoding = encoding;
		this.tag = ext;
	}

	private Boolean convert() {
		try {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {

			}
			// The incoming text becomes an editable builder so that the attachment link and the
			// bold subject can be added before it is stored.
			FiiSpannableStringBuilder ssb = SpanUtils.toEditable(text);
			synchronized (NoteRegistry.lock) {
				NoteEntry ne = noteBook.getPage(folder);
				if (ne != null) {
					File targetFile = new File(NoteDocument.getNoteFile(
							ne.folder, ne.fileName));
					// append to the existing note when its file is readable
					if (targetFile.exists() && targetFile.canRead()) {
						folderId = folder;
						folderName = ne.folder;
						NoteDocument parent = NoteDocument.readNoteFile(ne.folder, ne.fileName, targetFile, -1, false);
						// A note that failed to read, or is flagged encoded, is not appended to;
						// the IOException makes the task report false.
						if (parent == null || parent.encoded) {
							throw new IOException();
						}
						if (file != null) {
							if (file.length() > 20 * 1024 * 1024) {
								ssb.append(NoteLinkSpan.appendImage(
										new FiiSpannableStringBuilder(file.getName()),
										"file://" + file.getAbsolutePath(),
										3, 7));
							} else {
								File dstfile = CommonUtils
										.moveToHashedName(
												file,
												NoteDocument
														.getAttachmentDir(
																ne.folder,
																ne.fileName),
												CommonUtils
														.getFileExtension(file
																.getName()),
												false);
								if (dstfile == null)
									throw new IOException();
								String imgName = dstfile.getName();
								int align = SpanUtils.encodingFlags(encoding);
								ssb.append(NoteLinkSpan.appendImage(
										new FiiSpannableStringBuilder(file.getName()),
										imgName, 4, align));
							}
						}

						// The subject becomes the first line; the bold span covers only the
						// subject characters, not the newline after them.
						if (subject != null && subject.length() > 0) {
							ssb.insert(0, subject + "\n");
							ssb.setSpan(new BoldSpan(), 0, subject.length(),
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (parent.text == null) {
							parent.text = ssb;
						} else {
							// The existing body is trimmed at its end first; if nothing remains,
							// the import replaces it outright.
							SpanUtils.trimEnd((SpannableStringBuilder) parent.text);
							if (parent.text.length() == 0) {
								parent.text = ssb;
							} else {
								// A placeholder space is appended and stripped of spans, then
								// replaced by the import prefixed with "\n\n". The new content
								// therefore lands at that span-free position, after a blank line.
								parent.text.append(' ');
								SpanUtils.clearSpans(null, parent.text, parent.text.length() - 1, parent.text.length());
								ssb.insert(0, "\n\n");
								parent.text.replace(parent.text.length() - 1, parent.text.length(), ssb);
							}
						}
						parent.modified = true;
						// A false return from save becomes an IOException, so onResult shows the
						// save error.
						if (!parent.save(shareIn, true, false, true)) {
							throw new IOException();
						}
						return true;
					}
				}
				// Reached when folder names no page, or when that page's note file is missing or
				// unreadable.
				folderName = noteBook.getPrefix() + "##unfiled";
				folderId = NoteEntry.randomId();
				if (file != null) {
					if (file.length() > 20 * 1024 * 1024) {
						ssb.append(NoteLinkSpan.appendImage(
								new FiiSpannableStringBuilder(file.getName()),
								"file://" + file.getAbsolutePath(),
								3, 7));
					} else {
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
						String imgName = dstfile.getName();
						int align = SpanUtils.encodingFlags(encoding);
						ssb.append(NoteLinkSpan.appendImage(
								new FiiSpannableStringBuilder(file.getName()),
								imgName, 4, align));
					}
				}
				// The new note takes the current time as its id, and the subject, if any, as an
				// explicit title.
				NoteDocument targetNote = new NoteDocument(folderName, folderId, null, null);
				targetNote.text = ssb;
				targetNote.noteId = System.currentTimeMillis();
				targetNote.modified = true;
				targetNote.titleOverride = subject != null ? subject.toString() : null;
				targetNote.titleSet = targetNote.titleOverride != null;
				if(!targetNote.save(shareIn, true, false, true)){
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
