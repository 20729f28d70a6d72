package com.b.c.g;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageTree;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Stand-in: the short name under which the app opens, builds and saves a PDF document; hands on
 * to Apache PDFBox's PDDocument (org.apache.pdfbox:pdfbox).
 */
public final class c_2 implements Closeable {

	public final PDDocument document;

	/** A new, empty document. */
	public c_2() {
		this(new PDDocument());
	}

	private c_2(PDDocument document) {
		this.document = document;
	}

	/** Reads the PDF file. */
	public static c_2 a(File file) throws IOException {
		return new c_2(PDDocument.load(file));
	}

	/** The document catalog, whose a() is the page list. */
	public Catalog b() {
		return new Catalog();
	}

	/** Page count. */
	public int d() {
		return document.getNumberOfPages();
	}

	/** Writes the document to the file. */
	public void b(File file) throws IOException {
		document.save(file);
	}

	@Override
	public void close() throws IOException {
		document.close();
	}

	public final class Catalog {

		public Pages a() {
			return new Pages(document.getPages());
		}
	}

	public static final class Pages {

		final PDPageTree tree;

		Pages(PDPageTree tree) {
			this.tree = tree;
		}

		/** The page at the index, from 0. */
		public e_2 a(int index) {
			return new e_2(tree.get(index));
		}

		/** Appends the page. */
		public void a(e_2 page) {
			tree.add(page.page);
		}
	}
}
