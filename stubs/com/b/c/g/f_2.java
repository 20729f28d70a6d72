package com.b.c.g;

import com.b.c.g.e.d.a_2;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in: the short name under which the app draws into a PDF page; hands on to Apache PDFBox's
 * PDPageContentStream.
 */
public final class f_2 implements Closeable {

	final PDPageContentStream stream;

	public f_2(c_2 document, e_2 page) throws IOException {
		stream = new PDPageContentStream(document.document, page.page);
	}

	/** Draws the image at the page's lower left corner in the given size, in points. */
	public void a(a_2 image, float width, float height) throws IOException {
		stream.drawImage(image.image, 0, 0, width, height);
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}
}
