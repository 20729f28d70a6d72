/*
 * Replaces the current note's background image with a given file as a task. run checks that there
 * is a note with a background and that the file decodes to positive dimensions. It then moves the
 * file into the temp directory under a hashed .jpg name, deletes the previous background file,
 * updates the CachedThumbnail's name and size, and applies it again. onResult refreshes the canvas
 * only on true.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.BitmapFactory;

import com.selrara.fiinote.brush.model.CachedThumbnail;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

/**
 * Replaces the thumbnail image with the given file.
 *
 * <p>Moves the file via moveToHashedName → updates dimensions →
 * thumbnail cache refreshes.</p>
 */
final class ImageResizeTask implements Task {
	
	final ItemSelectionHandler owner;
	
	final File file;
	
	ImageResizeTask(ItemSelectionHandler handler, File imageFile) {
		owner = handler;
		file = imageFile;
	}
	
	@Override
	public final Object run() {
		// runs in the background
		if (AppSettings.currentNote == null
				|| AppSettings.currentNote.document.background == null
				|| !file.exists())
			return Boolean.valueOf(false);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the size without allocating pixels; non-positive sizes mean
		// the file is not a decodable image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outHeight <= 0 || options.outWidth <= 0)
			return Boolean.valueOf(false);
		File destFile = CommonUtils.moveToHashedName(file,
				AppSettings.currentNote.tempDir(), ".jpg", true);
		if (destFile == null) {
			return Boolean.valueOf(false);
		}
		CachedThumbnail cached = AppSettings.currentNote.document.background;
		// The old file is deleted using fileSuffix before it is overwritten below; swapping these
		// steps would delete the new image instead.
		CommonUtils.toFile(AppSettings.currentNote
				.tempDir() + cached.fileSuffix).delete();
		cached.fileSuffix = destFile.getName();
		cached.h = options.outHeight;
		cached.w = options.outWidth;
		AppSettings.currentNote.document
				.setBackground(cached, AppSettings.currentNote,
						owner.noteHost.getResources().getDisplayMetrics().widthPixels,
						2);
		// postInvalidate is the View variant that may be called off the UI thread.
		owner.noteHost.editor.postInvalidate();
		return Boolean.valueOf(true);
	}

	@Override
	public final void onResult(Object result) {
		if (result != null && (Boolean) result) {
			owner.editor.renderer.refreshCanvas();
		}
	}
	
}
