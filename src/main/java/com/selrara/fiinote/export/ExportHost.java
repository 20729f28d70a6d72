/*
 * Exporter contract: either show export options, or write output for the given formatting options,
 * charset and page range and return an ExportResult that describes it.
 */
package com.selrara.fiinote.export;

public interface ExportHost {
	void showOptions();
	ExportResult startExport(boolean sortByDate, boolean replaceLineBreaks, boolean insertTitle,
	                         int paragraphMode, int lineBreakMode, String charset, boolean asHtml,
	                         boolean preserveLineBreaks, boolean showDeletedMarks,
	                         int startPage, int endPage);
}
