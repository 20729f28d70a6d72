/*
 * Writes several notes into one PDF with PDFBox as a background Task. run sets the padded page
 * bitmap size on the exporter, resolves every path to a note entry, optionally sorts the entries
 * by time, then loads each note and draws it into a single PDDocument. That document is saved once
 * to the output file. onResult shows an error toast on failure or passes the file to
 * PdfExporter.sendPdf, with a flag telling whether it was a temp file.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import org.apache.pdfbox.pdmodel.PDDocument;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Arrays;

final class PdfFileExportTask implements Task {
	final int layoutMode;
	/**
	 * When true, entries are ordered with NoteEntry.byTime before drawing; otherwise they keep the
	 * order of paths.
	 */
	final boolean sorted;
	final float scale;
	final String[] paths;
	final NotebookManager resolver;
	final File requestedFile;
	final TaskProgressDialog progress;
	final PdfExporter exporter;
	final Activity activity;
	File outputFile;
	final boolean showBorders, showHeaders, showFooters, showGrid;

	PdfFileExportTask(PdfExporter exporter, float scale, int layoutMode, File requestedFile, String[] paths, NotebookManager resolver, TaskProgressDialog progress,
                      boolean sorted, Activity activity, boolean showBorders, boolean showHeaders, boolean showFooters, boolean showGrid) {
		this.scale = scale;
		this.exporter = exporter;
		this.layoutMode = layoutMode;
		this.requestedFile = requestedFile;
		this.paths = paths;
		this.resolver = resolver;
		this.progress = progress;
		this.sorted = sorted;
		this.activity = activity;
		this.showBorders = showBorders;
		this.showHeaders = showHeaders;
		this.showFooters = showFooters;
		this.showGrid = showGrid;
	}

	private Boolean run_() {//把多条笔记逐页写入一个PDF文件
		exporter.bitmapWidth = (int) (exporter.pageWidth * exporter.scale);
		// Height is the base width times scale, e.g. 900 and 1.4 give 1260, before the margin is
		// added below.
		exporter.bitmapHeight = (int) (exporter.bitmapWidth * scale);
		exporter.bitmapWidth += layoutMode == 1 ? (20 * AppSettings.density * 2) : (AppSettings.defaultFontSize * 2);
		exporter.bitmapHeight += layoutMode == 1 ? (20 * AppSettings.density * 2) : (AppSettings.defaultFontSize * 2);
		exporter.pixelArea = exporter.bitmapWidth * exporter.bitmapHeight;
		File outputInfo = requestedFile;
		if (outputInfo == null) {
			outputInfo = new File(new StringBuilder().append(PathUtils.getTempFile()).append("/").append(System.currentTimeMillis()).append(".pdf").toString());
			outputInfo.getParentFile().mkdirs();
			CommonUtils.createNoMedia(PathUtils.getTempFile());
		}
		outputFile = outputInfo;
		boolean success = false;
		PDDocument pdfWriter = new PDDocument();
		try {
			// Sized for every path, but only the first validCount slots are filled; unresolved
			// paths leave null slots at the end.
			NoteEntry[] files = new NoteEntry[paths.length];
			final String[] notebookSortPaths = paths;
			int validCount = 0;
			NoteEntry entry;
			for (String notebookSortPath : notebookSortPaths) {
				entry = resolver == null ? NoteRegistry.findNoteWithFallback(notebookSortPath, null, false) : resolver.getPage(notebookSortPath);
				if (entry == null) {
					// An unresolved path still advances progress, but only when more than one path
					// is exported.
					if (paths.length > 1) progress.incrementProgressBy(1);
					continue;
				}
				files[validCount++] = entry;
			}
			// Sorting only the range 0..validCount keeps the trailing null slots out of the
			// comparator.
			if (sorted) Arrays.sort(files, 0, validCount, NoteEntry.byTime);
			for (int i = 0; i < validCount; i++) {
				progress.incrementProgressBy(1);
				entry = files[i];
				NoteDocument sxn = NoteDocument.loadNote(entry, -1, false);
				// Notes that fail to load or are encoded are skipped; the export still succeeds
				// with the remaining pages.
				if (sxn == null || sxn.encoded) continue;
				else {
					// Every note adds its pages to the same pdfWriter, so page order follows the
					// order of files.
					PdfExporter.drawPdfPage(exporter, pdfWriter, activity, sxn, showBorders, showHeaders, showFooters, showGrid, layoutMode);
				}
			}
			// Any throwable while resolving, drawing or saving skips this save and leaves success
			// false.
			pdfWriter.save(outputFile);
			success = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing in finally releases the document even when drawing or saving threw.
				pdfWriter.close();
			} catch (Exception e) {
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
		if (bl == null || !bl) {
			Toast.makeText(activity, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
		} else {
			PdfExporter.sendPdf(activity,outputFile,requestedFile==null);
		}
	}

}
