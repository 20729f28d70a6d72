package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

/**
 * Background task that delegates to {@link PdfExporter#startExport(boolean, boolean, boolean, int, int, String, boolean, boolean, boolean, int, int)}.
 * On success it opens a {@link PreviewDialog}; on failure it retries in
 * render mode 1 via {@link PdfExporter#exportPages}.
 */
final class PdfExportTask implements Task {
	final PdfExporter owner;
	final boolean keepLayout;
	final boolean useEditor;
	final int mode;
	final int pageCount;
	final boolean fromBrowser;
	final boolean sharePdf;
	final Activity activity;
	final NotebookManager noteSource;
	final String[] paths;
	final boolean compress;
	final boolean splitPages;

	PdfExportTask(PdfExporter owner, boolean keepLayout, boolean useEditor,
	              int mode, int pageCount, boolean fromBrowser, boolean sharePdf,
	              Activity activity, NotebookManager noteSource, String[] paths,
	              boolean compress, boolean splitPages) {
		this.owner = owner;
		this.keepLayout = keepLayout;
		this.useEditor = useEditor;
		this.mode = mode;
		this.pageCount = pageCount;
		this.fromBrowser = fromBrowser;
		this.sharePdf = sharePdf;
		this.activity = activity;
		this.noteSource = noteSource;
		this.paths = paths;
		this.compress = compress;
		this.splitPages = splitPages;
	}

	@Override
	public final Object run() {
		return owner.startExport(keepLayout, useEditor, true,
				mode, pageCount, null, false,
				fromBrowser, sharePdf, 0, 0);
	}

	@Override
	public final void onResult(Object ret) {
		ExportResult result = (ExportResult) ret;
		if (result == null) {
			// Export failed — already in render mode 1, so there is nothing to export.
			if (pageCount == 1) {
				Toast.makeText(activity, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
				return;
			}
			// Store render mode 1 and retry with it.
			AppSettings.setPaperResolution(1);
			// Note the argument order: the stored mode goes in the resolution slot and 1 is passed
			// as the render mode.
			owner.exportPages(activity, noteSource, paths, mode, 1, useEditor,
					keepLayout, compress, splitPages, fromBrowser, sharePdf);
		} else {
			// Export succeeded — open the resulting image as a preview dialog.
			new PreviewDialog(activity, result.path, owner,
					compress ? 2 : 1, 4,
					owner.lastWidth, 0).show13();
		}
	}
}
