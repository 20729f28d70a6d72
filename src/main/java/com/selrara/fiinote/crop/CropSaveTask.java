/*
 * Renders the chosen crop of the Crop activity's image into a new bitmap, writes it to outputFile,
 * and hands the outcome back to the activity. run decodes the source at a sample step picked from
 * the activity's quality setting. It maps the saved on-screen crop edges into decoded-bitmap
 * pixels using offsetX/offsetY and the activity's fitScale. It then draws the rotated, cropped and
 * scaled image through the activity's shared rotateMatrix. onResult sets an OK result carrying the
 * paths on success, and in every case drops the cached bitmap and finishes the activity.
 */
package com.selrara.fiinote.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class CropSaveTask implements Task {
	final Crop cropActivity;
	final float scale;
	final DisplayMetrics metrics;
	/**
	 * Subtracted from each saved edge before dividing, so on-screen coordinates become relative to
	 * the image's top-left.
	 */
	final float offsetX, offsetY;
	final File outputFile;
	
	CropSaveTask(Crop activity, float scale, DisplayMetrics metrics, float offsetX, float offsetY, File outputFile) {
		this.cropActivity = activity;
		this.scale = scale;
		this.metrics = metrics;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.outputFile = outputFile;
	}
	
	private Boolean cropAndSave() {
		// Maps the activity's quality setting to a percentage: 0 gives 25, 15 gives 100, and each
		// step adds 5.
		int quality = this.cropActivity.quality * 5 + 25;
		int sizeOption = Crop.sampleStepForPercent(quality);
		int maxSize = AppSettings.getMaxBitmapSize();
		CachedBitmap source = BitmapCache.decodeFile(CommonUtils.toFile(this.cropActivity.cropPath), Integer.MAX_VALUE, maxSize, sizeOption);

		if (source == null) {
			return false;
		}

		float sampled = source.sampleSize;
		// Output pixels per decoded pixel; multiplying by the sample size undoes the decode
		// downsampling, so quality 50 with sampleSize 2 gives 1.0.
		float desiredWidth = quality * sampled / 100f;
		float exportScale = desiredWidth;

		// When fitting to width and scale exceeds the screen width, the smaller factor wins; with
		// widthPixels 1080, scale 2160 and sampleSize 1, fitScale is 0.5.
		if (this.cropActivity.fitToWidth && scale > metrics.widthPixels) {
			float fitScale = metrics.widthPixels * sampled / scale;
			if (fitScale < desiredWidth) {
				exportScale = fitScale;
			}
		}

		// Turns the saved on-screen edges into decoded-bitmap pixels by removing the offset and
		// dividing by the total display factor; the activity's fields are overwritten with the
		// converted values.
		this.cropActivity.savedLeft   = (int) ((this.cropActivity.savedLeft   - offsetX) / (sampled * this.cropActivity.fitScale));
		this.cropActivity.savedRight  = (int) ((this.cropActivity.savedRight  - offsetX) / (sampled * this.cropActivity.fitScale));
		this.cropActivity.savedTop    = (int) ((this.cropActivity.savedTop     - offsetY) / (sampled * this.cropActivity.fitScale));
		this.cropActivity.savedBottom = (int) ((this.cropActivity.savedBottom  - offsetY) / (sampled * this.cropActivity.fitScale));

		if (this.cropActivity.savedLeft < 0) this.cropActivity.savedLeft = 0;
		if (this.cropActivity.savedTop < 0) this.cropActivity.savedTop = 0;

		// At 90 and 270 degrees the rotated image is as wide as the source is tall, so clamping
		// uses swapped dimensions.
		int sourceWidth = (this.cropActivity.rotation == 0 || this.cropActivity.rotation == 180) ? source.bitmap.getWidth() : source.bitmap.getHeight();
		int sourceHeight = (this.cropActivity.rotation == 0 || this.cropActivity.rotation == 180) ? source.bitmap.getHeight() : source.bitmap.getWidth();

		if (this.cropActivity.savedRight > sourceWidth) {
			this.cropActivity.savedRight = sourceWidth;
		}
		if (this.cropActivity.savedBottom > sourceHeight) {
			this.cropActivity.savedBottom = sourceHeight;
		}

		CachedBitmap result = null;
		try {
			// Adding 0.5 before the int cast rounds the scaled crop size to the nearest pixel.
			int resultWidth = (int) (Math.abs(this.cropActivity.savedRight - this.cropActivity.savedLeft) * exportScale + 0.5f);
			int resultHeight = (int) (Math.abs(this.cropActivity.savedBottom - this.cropActivity.savedTop) * exportScale + 0.5f);
			result = BitmapCache.create(resultWidth, resultHeight, 0);
			// Matrix steps apply in order: rotate about the source centre, shift the rotated image
			// to the origin, move the crop's top-left to the origin, then scale.
			this.cropActivity.rotateMatrix.reset();
			Canvas canvas = new Canvas(result.bitmap);

			if (this.cropActivity.rotation != 0) {
				this.cropActivity.rotateMatrix.postRotate(this.cropActivity.rotation, source.bitmap.getWidth() / 2f, source.bitmap.getHeight() / 2f);
			}
			if (this.cropActivity.rotation == 90 || this.cropActivity.rotation == 270) {
				// Rotating a 400x300 source by 90 degrees about (200,150) puts its top-left at
				// (50,-50); dx is -50, so translating by (-50,50) moves it to (0,0).
				float dx = (source.bitmap.getHeight() - source.bitmap.getWidth()) / 2f;
				this.cropActivity.rotateMatrix.postTranslate(dx, -dx);
			}
			this.cropActivity.rotateMatrix.postTranslate(-this.cropActivity.savedLeft, -this.cropActivity.savedTop);
			float outputScale = exportScale / result.sampleSize;
			this.cropActivity.rotateMatrix.postScale(outputScale, outputScale);
			canvas.drawBitmap(source.bitmap, this.cropActivity.rotateMatrix, Paints.blurPaint);
			// The output is PNG only when the source path ends in .png, ignoring case; any other
			// source is written as JPEG.
			Bitmap.CompressFormat format = this.cropActivity.cropPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			return BitmapCache.saveBitmap(result.bitmap, this.outputFile, format);
		} catch (Throwable ignored) {
			return false;
		} finally {
			// The save in the try block has finished before this runs, so both bitmaps can be
			// recycled; source is non-null here because of the early return above.
			this.cropActivity.busy = true;
			source.bitmap.recycle();
			if (result != null) {
				result.bitmap.recycle();
			}
		}
	}
	
	@Override
	public final Object run() {
		return cropAndSave();
	}
	
	@Override
	public final void onResult(Object result) {
		// A null or false result sets no result here, but the cache entry is still dropped and the
		// activity still finishes.
		Boolean saved = (Boolean) result;
		
		if (saved != null && saved) {
			Intent data = new Intent();
			data.putExtra("CROP_PATH", this.cropActivity.cropPath);
			if (this.cropActivity.sourceUrl != null) {
				data.putExtra("CROP_URL", this.cropActivity.sourceUrl);
                if(this.cropActivity.sourceUrlTitle != null){
                    data.putExtra("CROP_URL_TITLE", this.cropActivity.sourceUrlTitle);
                }

			}
			// CROP_ROTATION carries the value left after this reset and fitImage, not the rotation
			// used for drawing.
			this.cropActivity.rotation = 0;
			this.cropActivity.fitImage();
			data.putExtra("CROP_ROTATION", this.cropActivity.rotation);
			data.putExtra("CROP_RESULT_PATH", this.outputFile.getAbsolutePath());
			// CUSTOM_INT is echoed back only when the launching intent carried it.
			if (this.cropActivity.getIntent().hasExtra("CUSTOM_INT")) {
				data.putExtra("CUSTOM_INT", this.cropActivity.getIntent().getIntExtra("CUSTOM_INT", -1));
			}
			this.cropActivity.setResult(Activity.RESULT_OK, data);
		}
		
		// The cache entry is keyed by the source file's name.
		BitmapCache.INSTANCE.remove(CommonUtils.toFile(this.cropActivity.cropPath).getName());
		this.cropActivity.finish();
	}
}
