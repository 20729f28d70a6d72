package com.selrara.fiinote.export;

/**
 * What a preview export wrote: the first file and the page size it was rendered at (0 when the
 * exporter leaves the size open).
 */
final class ExportResult {
	final String path;
	final int pageWidth;
	final int pageHeight;

	ExportResult(String path, int pageWidth, int pageHeight) {
		this.path = path;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
	}
}
