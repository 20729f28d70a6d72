package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * Stand-in: the short name under which the app hands a Bitmap to zxing; the bitmap's pixels go to
 * zxing's RGBLuminanceSource (com.google.zxing:core).
 */
public final class k extends LuminanceSource {

	private final RGBLuminanceSource source;

	public k(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
