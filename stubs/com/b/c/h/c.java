package com.b.c.h;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in: the short name under which the app draws a PDF page onto a Canvas. Apache PDFBox's
 * PDFRenderer renders the page (through java.awt, which the JVM host has; on a device without it
 * the call fails and the callers' error path runs), and its pixels are drawn with the paint.
 */
public final class c {

	final PDDocument document;
	final PDFRenderer renderer;

	public c(PDDocument document) {
		this.document = document;
		this.renderer = new PDFRenderer(document);
	}

	/** Draws the page at the origin, scaled by scaleX and scaleY from points to pixels. */
	public void a(PDPage page, Paint paint, Canvas canvas, float scaleX, float scaleY) throws IOException {
		int index = document.getPages().indexOf(page);
		if (index < 0)
			throw new IOException("page is not in the document");
		BufferedImage image = renderer.renderImage(index, scaleX);
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		try {
			Matrix matrix = new Matrix();
			matrix.setScale(1f, scaleY / scaleX);
			canvas.drawBitmap(bitmap, matrix, paint);
		} finally {
			bitmap.recycle();
		}
	}
}
