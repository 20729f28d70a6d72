/*
 * Inserts an image file into the note as a task; with convert set, the bitmap comes from
 * CommonUtils.getVideoFrame or from a cached preview instead. loadImage either keeps a large
 * convert file in place or moves it under a hashed name into the note's temp directory. It then
 * loads or builds a bitmap under the BitmapCache.INSTANCE lock and places it through the owner.
 * onResult shows a notice for an in-place file, refreshes the canvas and, for a new element,
 * inserts it as a span or scrolls the page to it.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.text.Selection;

import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

/**
 * Loads an image file in the background and places it in the note.
 *
 * <p>Loads the file from disk:
 * <ul>
 *   <li>If converting & file > 20MB: use as-is (no copy)
 *   <li>Else: move file to temp directory with hashed name
 * </ul></p>
 */
final class ImageLoadTask implements Task {
	
	final ItemSelectionHandler owner;
	
	final File file;
	
	final boolean convert;
	
	final boolean forceCopy;
	
	final int position;
	
	final ImageElement element;
	
	final String text;
	
	final boolean asSpan;
	
	ImageLoadTask(ItemSelectionHandler handler, File imageFile, boolean convertParam,
			boolean forceCopyParam, int positionParam, ImageElement imageElement, String textParam,
			boolean asSpanParam) {
		owner = handler;
		file = imageFile;
		convert = convertParam;
		forceCopy = forceCopyParam;
		position = positionParam;
		element = imageElement;
		text = textParam;
		asSpan = asSpanParam;
	}
	
	private ImageElement loadImage() {
		// A missing file yields null, which onResult treats as nothing to insert.
		if (!file.exists())
			return null;
		else {
			File source;
			// 0x1400000 is 20,971,520 bytes (20 MiB); larger convert files are referenced at their
			// own path rather than copied.
			if (convert && file.length() > 0x1400000L) {
				source = file;
			} else {
				// With convert the original extension is kept, otherwise the copy is named .jpg; a
				// null return aborts the insert.
				source = CommonUtils.moveToHashedName(file, AppSettings.currentNote
						.tempDir(), convert ? CommonUtils.getFileExtension(file
						.getName()) : ".jpg", forceCopy);
				if (source == null)
					return null;
			}
			if (convert) {
				String path = source.getAbsolutePath();
				String ext = CommonUtils.getFileExtension(source.getName());
				// The preview cache path is the source path with its extension replaced by .jpg.
				String jpgCachePath = path.substring(0, path.length() - ext
						.length())
						+ ".jpg";
				File jpgCacheFile = new File(jpgCachePath);
				ImageElement result;
				// Only an in-place file reuses an existing preview; a copied file always gets a
				// fresh frame. The stored name is the full path for an in-place file and the bare
				// temp-dir name for a copy.
				if (source == file && jpgCacheFile.exists()) {
					synchronized (BitmapCache.INSTANCE) {
						CachedBitmap cached = BitmapCache.INSTANCE
								.loadCached(jpgCacheFile.getAbsolutePath(), Math.max(
										owner.noteHost.screenWidth, owner.noteHost.screenHeight),
										AppSettings.getMaxBitmapSize(),
										AppSettings.currentNote.noteName,
										source == file ? path : source.getName());
						result = owner.placeImageItem(
								cached != null ? cached.bitmap : null, source == file ? path
										: source.getName(), cached != null ? cached.sampleSize : 1,
								position, element, text, asSpan, false);
					}
				} else {
					// The frame may be null; it is still passed on with sample size 1, and only a
					// non-null frame is written to the preview path for later reuse.
					Bitmap bmp = CommonUtils.getVideoFrame(path);
					result = owner.placeImageItem(bmp, source == file ? path : source.getName(), 1, position,
							element, text, asSpan, false);
					if (bmp != null) {
						synchronized (BitmapCache.INSTANCE) {
							BitmapCache.INSTANCE.cacheBitmap(bmp, jpgCachePath, AppSettings.currentNote.noteName,
									source == file ? path : source.getName(), null);
						}
					}
				}
				return result;
			} else {
				synchronized (BitmapCache.INSTANCE) {
					CachedBitmap cached = BitmapCache.INSTANCE.load(source,
							Math.max(owner.noteHost.screenWidth, owner.noteHost.screenHeight),
							AppSettings.getMaxBitmapSize(),
							AppSettings.currentNote.noteName);
					// A copy that cannot be decoded is deleted so the temp directory keeps no
					// leftover file.
					if (cached == null)
						source.delete();
					return cached == null ? null : owner.placeImageItem(cached.bitmap, source.getName(),
							cached.sampleSize, position, element, text, asSpan, false);
				}
			}
		}
	}

	@Override
	public final Object run() {
		return loadImage();
	}

	@Override
	public final void onResult(Object result) {
		ImageElement image = (ImageElement) result;
		if (image != null) {
			// File.length() is 0 once the file has been moved away, so the prompt appears only
			// when a large convert file stayed at its path.
			if (convert && file.length() > 0x1400000L)
				owner.noteHost.commandBar.showMessage(owner.noteHost
						.getString(R.string.prompt_soft_link), null,
						null, null, null, null, true, false, false, 0, true, true);
			owner.editor.renderer.refreshCanvas();
			// An existing element was updated in place, so only new images are inserted or
			// scrolled to.
			if (this.element == null) {
				if (owner.noteHost.mode == 4) {
					owner.setSelectionHidden(true);
					owner.restoreSelection(true);
					owner.editor.invalidate();
				}
				if (asSpan) {
					AttachmentSpan span = ItemSelectionHandler.insertImageText(owner, image);
					MediaDrawer.startMedia(span);
					// In mode 2 the caret after the span is brought into view; any exception there
					// is swallowed.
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
					int offsetY = (int) (AppSettings.currentNote.scaledSize(owner.noteHost.screenWidth) * (image.points[1] - AppSettings.currentNote
							.topMargin()));
					// The page scrolls to the image top only when that top plus 20 dp lies above
					// scrollY or below scrollY plus screenHeight divided by zoom.
					float alignedY = offsetY + 20.0F * AppSettings.density;
					int scrollY = owner.editor.getScrollY();
					int screenHeightScaled = (int) (scrollY + owner.noteHost.screenHeight
							/ owner.editor.zoom);
					if (scrollY > alignedY || screenHeightScaled < alignedY)
						owner.editor.move(0, offsetY - scrollY, true);
				}
			}
		}
	}

}
