/*
 * Adds an image file to a note as a background Task. When noteId names a page of the notebook
 * whose note file exists and is readable, the image is copied or moved into that note's
 * attachments and appended as an image element. Otherwise a new note is created in "##unfiled"
 * through ImageInserter. run fills bookName and noteName, which onResult passes to the result
 * display.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.IOException;

final class ImageFileImportTask implements Task {
	final NotebookManager book;
	final Context context;
	String bookName;
	String noteName;
	final File imageFile;
	final int rotation;
	final boolean keepOriginal;
	final String title;
	final String noteId;
	final String folderName = null;
	ImageFileImportTask(final NotebookManager book, final String noteId, final Context context,
			final File imageFile, final int rotation, final boolean keepOriginal) {
		this.book = book;
		this.noteId = noteId;
		this.context = context;
		this.imageFile = imageFile;
		this.rotation = rotation;
		this.keepOriginal = keepOriginal;
		title = null;
	}

	private Boolean importImage() {
		try{
			// A one-second pause comes before the import, and an interruption of it is ignored.
			Thread.sleep(1000);
		} catch (Exception e) {}
		try {
			// Only the registry lock is held here, not the sync state lock.
			synchronized (NoteRegistry.lock) {
				final NoteEntry targetNote = book.getPage(noteId);
				if (targetNote != null) {
					final File notesDir = new File(NoteDocument.getNoteFile(
							targetNote.folder, targetNote.fileName));
					if (notesDir.exists() && notesDir.canRead()) {
						noteName = noteId;
						bookName = NoteRegistry.stripSection(targetNote.folder);
						final Context context = this.context;
						final File file = this.imageFile;
						final int rotation = this.rotation;
						final String title = this.title;
						// Only the image bounds are decoded; a file that yields no positive size
						// raises an exception, and the task reports false.
						final BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
						if (opts.outHeight <= 0 || opts.outWidth <= 0) {
							throw new IOException();
						}
						final float baseDim = AppSettings.density;
						NoteDocument doc = NoteDocument.readNoteFile(targetNote.folder, targetNote.fileName,
								notesDir, -1, false);
						// Encoded documents are rejected rather than edited.
						if (doc == null || doc.encoded) {
							throw new IOException();
						}
						// The image is moved when keepOriginal is false and copied otherwise; a
						// null result means storing it failed.
						final File moved = CommonUtils.moveToHashedName(file,
								NoteDocument.getAttachmentDir(targetNote.folder, targetNote.fileName),
								".jpg", !keepOriginal);
						if (moved == null) {
							throw new IOException();
						}
						final ImageElement el = new ImageElement();
						el.color = 0xFF808080;
						el.points = new float[4];
						el.pointCount = 4;
						el.setSource(moved.getName(), title);
						el.width = opts.outWidth;
						// A rotation of -1 means the orientation is read from the EXIF data of the
						// stored copy.
						el.orientation = rotation == -1 ? CommonUtils.getExifRotation(moved
								.getAbsolutePath()) : rotation;
						el.height = opts.outHeight;
						final DisplayMetrics dm = context.getResources()
								.getDisplayMetrics();
						// For any orientation other than 0 and 180, width and height are swapped
						// before scaling.
						final float iw = el.orientation != 0 && el.orientation != 180 ? opts.outHeight
								: opts.outWidth;
						final float ih = el.orientation != 0 && el.orientation != 180 ? opts.outWidth
								: opts.outHeight;
						// Each scale fits the image to 0.618 of the screen in that dimension and
						// is clamped to at most 1, so small images are not enlarged; the smaller
						// scale wins. Example: a 1080x1920 screen and a 4000x3000 image at
						// orientation 0 give 667.44/4000 ≈ 0.167 and 1186.56/3000 ≈ 0.396, so
						// 0.167 is used.
						float mul = dm.widthPixels * 0.618f / iw;
						if (mul > 1 || mul <= 0) {
							mul = 1;
						}
						float tmul = dm.heightPixels * 0.618f / ih;
						if (tmul > 1 || tmul <= 0) {
							tmul = 1;
						}
						if (mul > tmul) {
							mul = tmul;
						}
						// The element spans from the origin to the scaled size plus twice the
						// density: about 2d+667 by 2d+500 in the example above.
						el.points[2] = 1 * baseDim * 2 + iw * mul;
						el.points[3] = 1 * baseDim * 2 + ih * mul;
						doc.document.add(el);
						doc.document.markDirty(doc);
						// A failed save is turned into an exception so that the task reports
						// false.
						if (!doc.save(context, true, false, true)) {
							throw new IOException();
						}
						return true;
					}
				}
				// Reached when the page is missing or its note file is unreadable; the image then
				// becomes a new note in "##unfiled".
				bookName = "##unfiled";
				noteName = ImageInserter.insertImage(context, imageFile, book,
						bookName, System.currentTimeMillis(), rotation, keepOriginal, title, folderName);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public Object run() {
		return importImage();
	}

	@Override
	public void onResult(Object result) {
		final Boolean success = (Boolean) result;
		ImportResultDisplayer.showSaveResult(context, success, noteName, book.getPrefix() + bookName, false, false, false);
	}
}
