/*
 * Static helpers for turning images into notes. createNoteFromImage builds one new note whose
 * background is the image, and importImages runs a batch conversion behind a progress dialog.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.selrara.fiinote.brush.model.CachedThumbnail;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.IOException;

public final class ImageImporter {
	/**
	 * Creates a note with a random id in folder prefix+targetPath, uses now as its noteId, and
	 * returns the saved document's noteName.
	 */
	public static String createNoteFromImage(Context context, File image, NotebookManager book, String targetPath, final long now, final boolean move, int width, int height, final int orientation) throws IOException {
		// A width of 0 means the size is unknown and is read from the file's bounds; an unreadable
		// or zero-sized image returns null.
		if(width==0){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			try{
				BitmapFactory.decodeFile(image.getAbsolutePath(), opts);
				if (opts.outHeight <= 0 || opts.outWidth <= 0) {
					return null;
				} else {
					width = opts.outWidth;
					height = opts.outHeight;
				}
			} catch (Throwable e) {
				return null;
			}
		}
		final String folderName = book.getPrefix() + targetPath;
		final String fileName = NoteEntry.randomId();
		// The image is copied, or moved if move, into the new note's attachment folder
		// under a hashed ".jpg" name; null means the copy failed.
		File dst = CommonUtils.moveToHashedName(image, NoteDocument.getAttachmentDir(folderName, fileName), ".jpg", move);
		if(dst == null)
			return null;
		ElementLayer layer = new ElementLayer();
		CachedThumbnail background = new CachedThumbnail();
		background.fileSuffix = dst.getName();
		background.h = height;
		background.w = width;
		NoteDocument doc = new NoteDocument(folderName, fileName, null, layer);
		doc.noteId = now;
		// The background is laid out against the screen width in pixels and the given orientation.
		layer.setBackground(background, doc, context.getResources().getDisplayMetrics().widthPixels, orientation);
		boolean result = doc.save(context, true, false, true);
		if (!result)
			throw new IOException();
		return doc.noteName;
	}

	/**
	 * The progress dialog's maximum equals the number of image paths, and ConvertTask does the
	 * actual work.
	 */
	public static void importImages(final Context context, final String[] images, final NotebookManager book, final String targetPath, final boolean keepOriginal) {
		final TaskProgressDialog pd = new TaskProgressDialog<Boolean>(context,
				R.string.prompt_processing, images.length, null);
		pd.setTask(new ConvertTask(images, context, book, targetPath, pd, keepOriginal));
		pd.show();
	}
}
