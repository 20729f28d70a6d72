package com.google.zxing.b;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in: the short name under which the app binarizes a luminance source; hands on to zxing's
 * HybridBinarizer (com.google.zxing:core).
 */
public final class j extends Binarizer {

	private final HybridBinarizer binarizer;

	public j(LuminanceSource source) {
		super(source);
		binarizer = new HybridBinarizer(source);
	}

	@Override
	public BitArray getBlackRow(int y, BitArray row) throws NotFoundException {
		return binarizer.getBlackRow(y, row);
	}

	@Override
	public BitMatrix getBlackMatrix() throws NotFoundException {
		return binarizer.getBlackMatrix();
	}

	@Override
	public Binarizer createBinarizer(LuminanceSource source) {
		return new j(source);
	}
}
