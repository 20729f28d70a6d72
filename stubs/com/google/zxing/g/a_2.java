package com.google.zxing.g;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;

/**
 * Stand-in: the short name under which the app reads a QR code; hands on to zxing's QRCodeReader
 * (com.google.zxing:core).
 */
public final class a_2 extends QRCodeReader {

	/** Decodes the QR code in the image; throws when there is none. */
	public Result a(BinaryBitmap image, Map<DecodeHintType, ?> hints)
			throws NotFoundException, ChecksumException, FormatException {
		return decode(image, hints);
	}
}
