package com.b.c.g.a;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Stand-in: the short name under which the app handles a PDF page box; hands on to Apache
 * PDFBox's PDRectangle.
 */
public final class d {

	public final PDRectangle rect;

	/** A box of the given width and height, in points, from the origin. */
	public d(float width, float height) {
		this(new PDRectangle(width, height));
	}

	public d(PDRectangle rect) {
		this.rect = rect;
	}

	/** Width in points. */
	public float g() {
		return rect.getWidth();
	}

	/** Height in points. */
	public float h() {
		return rect.getHeight();
	}
}
