/*
 * Generates a QR bitmap for a text with a non-ASCII letter and decodes it with ZXing's
 * QRCodeReader, expecting the same text and a width of 200 pixels. QrCode.release runs both before
 * and after each test.
 */
package com.selrara.fiinote.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.android.k;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

	@Before
	@After
	public void release() {
		QrCode.release();
	}

	@Test
	public void generatedCodeDecodesToItsText() throws Exception {
		Bitmap bitmap = QrCode.generate("note:42 café");
		assertEquals(200, bitmap.getWidth());
		// The CHARACTER_SET hint makes the reader take the decoded bytes as UTF-8, which the é in
		// the text needs.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new k(bitmap))),
				Collections.singletonMap(DecodeHintType.CHARACTER_SET, "utf-8")).getText();
		assertEquals("note:42 café", text);
	}
}
