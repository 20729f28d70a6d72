/*
 * Renders a group element into a PNG image and attaches it to the group, as a task. renderPng
 * allocates a bitmap the size of the group's bounds and draws the group into it through the
 * default brush registry's group tool. It saves the bitmap as a PNG with a random name in the
 * note's temp directory under the BitmapCache.INSTANCE lock, then calls setImage on the group.
 * onResult refreshes the canvas and posts an invalidate whether or not rendering succeeded.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;

import java.io.File;

final class PngExportTask implements Task {
	
	final ItemSelectionHandler owner;
	
	final GroupElement item;
	
	PngExportTask(ItemSelectionHandler handler, GroupElement group) {
		owner = handler;
		item = group;
	}
	
	private Boolean renderPng() {
		// Each side is at least 1 pixel: a bounds width of 0.4 truncates to 0 and is raised to 1.
		CachedBitmap cachedbitmap = BitmapCache.create(Math
				.max((int) item.bounds.width(), 1), Math.max(
				(int) item.bounds.height(), 1), -2);
		if (cachedbitmap == null)
			return false;
		else {
			Canvas canvas = new Canvas(cachedbitmap.bitmap);
			// the bitmap may be downsampled, so draw at its sample size
			canvas.scale(1f / cachedbitmap.sampleSize,
					1f / cachedbitmap.sampleSize);
			// Moves the bounds' top-left corner to the bitmap origin, after the sample-size scale,
			// so a group at (300, 500) draws from (0, 0).
			canvas.translate(-item.bounds.left, -item.bounds.top);
			// This sets the color on the shared default eraser paint, and it stays transparent
			// after the export.
			BrushRegistry.DEFAULT_INSTANCE.eraserTool.eraserPaint.setColor(Color.TRANSPARENT);
			BrushRegistry.DEFAULT_INSTANCE.groupTool.drawTextWithFlag(owner.noteHost, BrushRegistry.DEFAULT_INSTANCE, canvas,
					item, new Path(), AppSettings.currentNote
							.scaledSize(owner.noteHost.screenWidth),
					AppSettings.currentNote.category,
					AppSettings.currentNote.noteName,
					AppSettings.currentNote.rtl,
					AppSettings.currentNote.getNumberingStyle(),
					false);
			String suggestedName = NoteEntry.randomId() + ".png";
			File tempDir = new File(AppSettings.currentNote
					.tempDir());
			tempDir.mkdirs();
			synchronized (BitmapCache.INSTANCE) {
				CachedBitmap contentHash = BitmapCache.INSTANCE
						.cacheBitmap(cachedbitmap.bitmap,
								new File(tempDir, suggestedName)
										.getAbsolutePath(),
								AppSettings.currentNote.noteName,
								suggestedName, Bitmap.CompressFormat.PNG);
				// A failed save returns false before setImage, leaving the group unchanged.
				if (contentHash == null)
					return false;
			}
			item.setImage(suggestedName, cachedbitmap.bitmap
					.getWidth(), cachedbitmap.bitmap.getHeight(),
					cachedbitmap.sampleSize);
			return true;
		}
	}

	@Override
	public final Object run() {
		return renderPng();
	}

	@Override
	public final void onResult(Object result) {
		owner.editor.renderer.refreshCanvas();
		owner.noteHost.editor.postInvalidate();
	}
	
}
