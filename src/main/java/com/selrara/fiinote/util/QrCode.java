/*
 * Encodes text as a 200-by-200 QR code with ZXing, using UTF-8, and paints the matrix into a
 * black-and-white ARGB bitmap. One bitmap is held in a static field. generate returns null while
 * it is held, so release, which recycles it, must be called before the next code can be made.
 */
package com.selrara.fiinote.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public final class QrCode {

	private static Bitmap cachedBitmap;

	public static Bitmap generate(String text) throws WriterException {
		// A held bitmap blocks generation rather than being returned.
		if (cachedBitmap != null)
			return null;
		if (text == null)
			return null;
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// WriterException, for instance for text too long for a QR code, propagates to the caller.
		BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, hints);
		final int width = matrix.getWidth();
		final int height = matrix.getHeight();
		final int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			final int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Row-major layout: pixel (x, y) sits at y*width + x.
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		try {
			cachedBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		} catch (Throwable t) {
			return null;
		}
		cachedBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return cachedBitmap;
	}

	public static void release() {
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}
}
