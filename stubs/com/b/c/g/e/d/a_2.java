package com.b.c.g.e.d;

import android.graphics.Bitmap;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in: the short name under which the app puts a Bitmap into a PDF; the pixels, laid over
 * white, are stored losslessly as a Flate-compressed RGB image of Apache PDFBox
 * (PDImageXObject).
 */
public final class a_2 {

	/** An image of the document holding the bitmap's pixels. */
	public static PDImageXObject a(PDDocument document, Bitmap bitmap) throws IOException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] row = new int[width];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(bytes);
		byte[] rgb = new byte[width * 3];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int c = row[x];
				int alpha = c >>> 24;
				for (int i = 0; i < 3; i++) {
					int v = (c >> (16 - 8 * i)) & 0xFF;
					// transparent parts show the white paper
					rgb[x * 3 + i] = (byte) ((v * alpha + 255 * (255 - alpha)) / 255);
				}
			}
			out.write(rgb);
		}
		out.close();
		return new PDImageXObject(document, new ByteArrayInputStream(bytes.toByteArray()),
				COSName.FLATE_DECODE, width, height, 8, PDDeviceRGB.INSTANCE);
	}
}
