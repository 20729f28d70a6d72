/*
 * Gets a photo into the note from the camera result as a task. run reserves a random .jpg name in
 * the note's temp directory, moves an external-storage capture there if asked and present, and
 * otherwise loads the image from the intent. With requestCode -1 or a GIF the bitmap is placed
 * through the owner, and onResult shows it and scrolls it into view. Otherwise run returns an
 * empty ImageElement as a marker, and onResult hands the temp file to editState.insertPicture. All
 * cache work holds the BitmapCache.INSTANCE lock, which the other image tasks also take.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;
import android.os.Environment;
import android.text.Selection;

import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

/**
 * Camera capture background task.
 *
 * <p>Reads the captured image, from external storage or from the intent,
 * into a temp file and loads it.</p>
 * <p>External storage → move file → BitmapCache.load.</p>
 */
final class CameraCaptureTask implements Task {
	
	final ItemSelectionHandler owner;
	
	final boolean fromExternal;
	
	final Intent intent;
	
	final int requestCode;
	
	final ImageElement element;
	
	final String text;
	
	final boolean asSpan;
	
	final int position;
	
	/**
	 * Written by captureImage and read by onResult's insertPicture branch, so onResult relies on
	 * run having finished first on the same instance.
	 */
	File outFile;
	
	/**
	 * True when the temp file is a GIF; a GIF is always placed directly, even when requestCode
	 * asks for the custom action, and never as a span.
	 */
	boolean isGif;
	
	CameraCaptureTask(ItemSelectionHandler handler,
			boolean fromExternalParam, Intent data, int requestCodeParam, ImageElement imageElement,
			String textParam, boolean asSpanParam, int positionParam) {
		owner = handler;
		fromExternal = fromExternalParam;
		intent = data;
		requestCode = requestCodeParam;
		element = imageElement;
		text = textParam;
		asSpan = asSpanParam;
		position = positionParam;
	}
	
	private ImageElement captureImage() {
		// Prepare the temp file
		File tempDir = new File(AppSettings.currentNote.tempDir());
		tempDir.mkdirs();
		String suggestedName = NoteEntry.randomId() + ".jpg";
		outFile = new File(tempDir, suggestedName);
		CachedBitmap cachedBmp = null;
		// Stays 0 unless the external file is used, since only that path reads the orientation.
		int orientation = 0;

		// Try reading from external storage first
		synchronized (BitmapCache.INSTANCE) {
			if (fromExternal) {
				File externalFile = new File(Environment
						.getExternalStorageDirectory(), "fiinote_temp.jpg");
				if (externalFile.exists()) {
					// The orientation is read before the move, while the file is still at its
					// external path.
					orientation = CommonUtils.getImageOrientation(owner.noteHost,
							externalFile.getAbsolutePath());
					// Clears any file already holding the random name so the move has a free
					// target.
					if (outFile.exists())
						outFile.delete();
					CommonUtils.moveFile(externalFile, outFile);
					cachedBmp = BitmapCache.INSTANCE.load(outFile, Math.max(
							owner.noteHost.screenWidth, owner.noteHost.screenHeight),
							AppSettings.getMaxBitmapSize(), null);
					// A failed decode leaves no copy behind; control then falls through to the
					// intent loader, which writes to the same outFile.
					if (cachedBmp == null)
						outFile.delete();
				}
			}
			if (cachedBmp == null) {
				cachedBmp = BitmapCache.INSTANCE.loadFromIntent(owner.noteHost, intent, outFile
						.getAbsolutePath(), outFile.getName());
				if (cachedBmp == null)
					return null;
			}
			isGif = CommonUtils.isGifFile(outFile);
			// Example: requestCode 5 with a JPEG returns a blank ImageElement, and that non-null
			// marker leads onResult to the custom branch; requestCode -1 places the bitmap now and
			// returns the placed element.
			return requestCode != -1 && !isGif ? new ImageElement()
					: owner.placeImageItem(cachedBmp.bitmap, suggestedName, cachedBmp.sampleSize,
							orientation, element, text, asSpan && !isGif, false);
		}
	}

	@Override
	public final Object run() {
		return captureImage();
	}

	@Override
	public final void onResult(Object result) {
		ImageElement image = (ImageElement) result;
		// A null result means no bitmap could be loaded, and nothing is done.
		if (image != null) {
			// requestCode -1 or a GIF means placing in the note; any other code sends the temp
			// file, with a freshly read orientation, to insertPicture, whose last flag is true
			// only for an external capture when skipExternalCopy is off.
			if (requestCode == -1 || isGif) {
				// No custom action — place the image in the note
				owner.editor.renderer.refreshCanvas();
				// Only a brand-new image is shown and scrolled to; when an existing element was
				// given, the refreshed canvas is all that changes.
				if (this.element == null) {
					if (owner.noteHost.mode == 4) {
						owner.setSelectionHidden(true);
						owner.restoreSelection(true);
						owner.editor.invalidate();
					}
					if (asSpan && !isGif) {
						AttachmentSpan span = ItemSelectionHandler.insertImageText(owner, image);
						MediaDrawer.startMedia(span);
						if (owner.noteHost.mode == 2) {
							try {
								owner.editor.bringPointIntoView(Selection
										.getSelectionEnd(owner.editor.getText()));
							} catch (Exception ignored) {
								// Intentional
							}
						}
					} else {
						MediaDrawer.startMedia(image);
						// offsetY is the image's top in scrolled view units and alignedY adds 20
						// dp. Example: scrollY 1000, screenHeight 800 and zoom 2 give a visible
						// bottom of 1400, so an alignedY of 1500 scrolls by offsetY minus 1000.
						int offsetY = (int) (AppSettings.currentNote.scaledSize(owner.noteHost.screenWidth) *
								(image.points[1] - AppSettings.currentNote.topMargin()));
						float alignedY = offsetY + 20.0F * AppSettings.density;
						int scrollY = owner.editor.getScrollY();
						int screenHeightScaled = (int) (scrollY + owner.noteHost.screenHeight
								/ owner.editor.zoom);
						if (scrollY > alignedY || screenHeightScaled < alignedY)
							owner.editor.move(0, offsetY - scrollY, true);
					}
				}
			} else // Custom action: the captured file is inserted as a picture
				owner.noteHost.editState.insertPicture(outFile,
						position, CommonUtils.getImageOrientation(owner.noteHost,
								outFile.getAbsolutePath()), requestCode, null,
						false, !fromExternal || AppSettings.getInstance(
								owner.noteHost).skipExternalCopy ? false : true);
		}
	}
	
}
