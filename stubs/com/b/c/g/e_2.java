package com.b.c.g;

import com.b.c.g.a.d;

import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Stand-in: the short name under which the app handles a PDF page; hands on to Apache PDFBox's
 * PDPage.
 */
public final class e_2 {

	public final PDPage page;

	/** A new page. */
	public e_2() {
		this(new PDPage());
	}

	public e_2(PDPage page) {
		this.page = page;
	}

	/** Sets the page size. */
	public void a(d mediaBox) {
		page.setMediaBox(mediaBox.rect);
	}

	/** The visible page area. */
	public d h() {
		return new d(page.getCropBox());
	}
}
