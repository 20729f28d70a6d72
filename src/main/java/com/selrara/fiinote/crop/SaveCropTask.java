/*
 * Task, shown through a progress dialog, that writes the committed crop rectangle at the current
 * rotation to an output file, then opens the quality popup with the new file's size. saveCrop
 * decodes the source again and converts the screen rectangle into decoded-bitmap pixels. It then
 * draws the rotated and shifted bitmap into a bitmap of the crop size and saves it as PNG or JPEG
 * to match the source extension. It reads the crop's fields directly and rebuilds the crop's
 * rotateMatrix.
 */
package com.selrara.fiinote.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class SaveCropTask implements Task {

	final Crop crop;
	/**
	 * Screen position of the image's top-left corner, as computed by the caller.
	 */
	final float offsetX;
	final float offsetY;
	final File outputFile;

	SaveCropTask(Crop crop, float offsetX, float offsetY, File outputFile) {
		this.crop = crop;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.outputFile = outputFile;
	}

	private Boolean saveCrop() {
		final int MAX_SIZE = AppSettings.getMaxBitmapSize();
		// Decoded by BitmapCache.decodeFile rather than through the cache instance; the finally
		// block recycles it.
		CachedBitmap cached = BitmapCache.decodeFile(
				CommonUtils.toFile(crop.cropPath), Integer.MAX_VALUE, MAX_SIZE,
				1);
		if (cached == null) {
			return false;
		}

		// Converts screen pixels to bitmap pixels by subtracting the image's screen origin and
		// dividing by screen pixels per decoded pixel. Example: fitScale 0.25 and sampleSize 2
		// give 0.5, so savedLeft 300 with offsetX 100 becomes x1 400.
		int x1 = (int) ((crop.savedLeft - offsetX) / (cached.sampleSize * crop.fitScale));
		int x2 = (int) ((crop.savedRight - offsetX) / (cached.sampleSize * crop.fitScale));
		int y1 = (int) ((crop.savedTop - offsetY) / (cached.sampleSize * crop.fitScale));
		int y2 = (int) ((crop.savedBottom - offsetY) / (cached.sampleSize * crop.fitScale));

		// Clamps to the rotated bitmap; for 90 and 270 the x limit is the bitmap height and the y
		// limit is its width.
		if (x1 < 0)
			x1 = 0;
		if (y1 < 0)
			y1 = 0;
		if ((crop.rotation == 0 || crop.rotation == 180) ? (x2 > cached.bitmap
				.getWidth()) : (x2 > cached.bitmap.getHeight()))
			x2 = (crop.rotation == 0 || crop.rotation == 180) ? cached.bitmap
					.getWidth() : cached.bitmap.getHeight();
		if ((crop.rotation == 0 || crop.rotation == 180) ? (y2 > cached.bitmap
				.getHeight()) : (y2 > cached.bitmap.getWidth()))
			y2 = (crop.rotation == 0 || crop.rotation == 180) ? cached.bitmap
					.getHeight() : cached.bitmap.getWidth();

		int cropWidth = Math.abs(x2 - x1);
		int cropHeight = Math.abs(y2 - y1);
		CachedBitmap outCache = null;

		try {
			outCache = BitmapCache
					.create(cropWidth, cropHeight, 0);
			// reset clears what an earlier save left in the matrix before it is rebuilt.
			crop.rotateMatrix.reset();
			Canvas canvas = new Canvas(outCache.bitmap);
			if (crop.rotation != 0)
				crop.rotateMatrix.postRotate(crop.rotation,
						(float) cached.bitmap.getWidth() / 2,
						(float) cached.bitmap.getHeight() / 2);
			// Applies the same shift as CropView.onDraw to bring the rotated bitmap's top-left to
			// the origin; the next translate then moves the crop origin to 0,0.
			if (crop.rotation == 90 || crop.rotation == 270) {
				final float trans = (cached.bitmap.getHeight() - cached.bitmap
						.getWidth()) / 2f;
				crop.rotateMatrix.postTranslate(trans, -trans);
			}
			crop.rotateMatrix.postTranslate(-x1, -y1);

			// Scales by outCache.sampleSize so the drawing fits the bitmap that BitmapCache.create
			// returned.
			crop.rotateMatrix.postScale(1f/ outCache.sampleSize,
					1f/ outCache.sampleSize);
			canvas.drawBitmap(cached.bitmap, crop.rotateMatrix,
					Paints.blurPaint);
					return BitmapCache.saveBitmap(outCache.bitmap, outputFile,
						crop.cropPath.toLowerCase()
								.endsWith(".png") ? Bitmap.CompressFormat.PNG
								: Bitmap.CompressFormat.JPEG);
		} catch (Throwable e) {
			// Any failure, out-of-memory errors included, reports false.
			return false;
		} finally {
			// Recycles both bitmaps on every path, success or failure.
			cached.bitmap.recycle();
			if (outCache != null)
				outCache.bitmap.recycle();
		}
	}

	@Override
	public final Object run() {
		return saveCrop();
	}

	@Override
	public final void onResult(Object result) {
		Boolean ok = (Boolean) result;
		// On a null or false result nothing more happens.
		if (ok!=null && ok) {
			crop.showQualityPopup(outputFile.length());
		}
	}
}
