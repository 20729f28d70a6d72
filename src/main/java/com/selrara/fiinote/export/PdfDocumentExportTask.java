/*
 * Exports one note to a PDF file as a background Task. run writes the padded page bitmap size into
 * the exporter it was given, picks the output file, loads the note and draws it with either
 * Android's PdfDocument or a PDFBox PDDocument. onResult then shows an error toast or hands the
 * file to PdfExporter.sendPdf. outputFile is set in run and read in onResult, so onResult relies
 * on run having finished.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.graphics.pdf.PdfDocument;
import android.widget.Toast;

import org.apache.pdfbox.pdmodel.PDDocument;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Only paths[0] is exported; any further entries in paths are ignored.
 */
final class PdfDocumentExportTask implements Task {
	final int layoutMode;
	final String[] paths;
	final File requestedFile;
	final NotebookManager resolver;
	final boolean showBorders, showHeaders, showFooters, showGrid;
	final PdfExporter exporter;
	final Activity activity;
	/**
	 * Height-to-width ratio of the page bitmap; the width itself comes from exporter.pageWidth
	 * times exporter.scale.
	 */
	final float scale;
	File outputFile;

	PdfDocumentExportTask(PdfExporter exporter, float scale, int layoutMode, File requestedFile, NotebookManager resolver,String[] paths, Activity activity,
                          boolean showBorders, boolean showHeaders, boolean showFooters, boolean showGrid) {
		this.scale = scale;
		this.exporter = exporter;
		this.layoutMode = layoutMode;
		this.requestedFile = requestedFile;
		this.resolver = resolver;
		this.paths = paths;
		this.activity = activity;
		this.showBorders = showBorders;
		this.showHeaders = showHeaders;
		this.showFooters = showFooters;
		this.showGrid = showGrid;
	}

	/**
	 * Small notes go through Android's PdfDocument; all others go through the PDFBox writer.
	 */
	private Boolean run_() {//导出单条笔记，按笔记类型选用Android原生PdfDocument或PDF写入器
		exporter.bitmapWidth = (int) (exporter.pageWidth * exporter.scale);
		// Example: pageWidth 600 and exporter.scale 1.5 give width 900, and scale 1.4 then gives
		// height 1260 before margins.
		exporter.bitmapHeight = (int) (exporter.bitmapWidth * scale);
		// Adds a margin on both sides: 20 density-scaled pixels each in layout mode 1, otherwise
		// defaultFontSize each; with density 2 that is 80, so 900 becomes 980, and the compound
		// assignment truncates the float sum to int.
		exporter.bitmapWidth += layoutMode == 1 ? (20 * AppSettings.density * 2) : (AppSettings.defaultFontSize * 2);
		exporter.bitmapHeight += layoutMode == 1 ? (20 * AppSettings.density * 2) : (AppSettings.defaultFontSize * 2);
		exporter.pixelArea = exporter.bitmapWidth * exporter.bitmapHeight;
		File dst = outputFile = requestedFile;
		// Without a requested file the PDF goes to the temp directory under a millisecond
		// timestamp name, with a no-media marker created there.
		if (requestedFile == null) {
			dst = new File(new StringBuilder().append(PathUtils.getTempFile()).append("/").append(System.currentTimeMillis()).append(".pdf").toString());
			dst.getParentFile().mkdirs();
			CommonUtils.createNoMedia(PathUtils.getTempFile());
		}
		outputFile = dst;
		boolean success = false;
		NoteEntry entry;
		// Without a NotebookManager the path is looked up through the registry with fallback.
		entry = resolver == null ? NoteRegistry.findNoteWithFallback(paths[0],null, false) : resolver.getPage(paths[0]);
		if (entry != null) {
			NoteDocument sxn = NoteDocument.loadNote(entry, -1, false);
			// A missing or encoded note leaves success false, which onResult reports with the
			// out-of-memory toast.
			if (sxn != null && !sxn.encoded) {
				if (sxn.isSmallNote()) {
					PdfDocument pdfDocument = new PdfDocument();
					FileOutputStream fos = null;
					try {
						PdfExporter.drawPdfPage(exporter, pdfDocument, activity, sxn, showBorders, showHeaders, showFooters, showGrid, layoutMode);
						fos = new FileOutputStream(dst);
						pdfDocument.writeTo(fos);
						success = true;
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						// Document and stream are closed in separate try blocks so a failing close
						// of one does not skip the other.
						try {
							pdfDocument.close();
						} catch (Exception e) {
						}
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
							}
						}
					}
				} else {
					PDDocument pdfWriter = new PDDocument();
					try {
						PdfExporter.drawPdfPage(exporter, pdfWriter, activity, sxn, showBorders, showHeaders, showFooters, showGrid, layoutMode);
						pdfWriter.save(dst);
						success = true;
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						try {
							pdfWriter.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return success;
	}

	@Override
	public Object run() {
		return run_();
	}

	@Override
	public void onResult(Object result) {
		Boolean bl = (Boolean) result;
		// A null result is treated the same as failure.
		if (bl == null || !bl) {
			Toast.makeText(activity, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
		} else {
			// The third argument tells sendPdf whether the file was created in the temp directory
			// rather than given by the caller.
			PdfExporter.sendPdf(activity,outputFile,requestedFile==null);
		}
	}

}
