/*
 * Background task that exports a list of note pages to files. It resolves each name to a page, can
 * sort the found pages by time, and has the shared NoteExporter write each loadable, non-encoded
 * page. With more than one name, the target becomes a directory with one file per page, plus an
 * HTML index when exporting HTML. On the result side, the exporter's collected URIs decide between
 * an ExportNameDialog and a nothing-exported toast.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.ExportNameDialog;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Arrays;

final class ExportFilesTask implements Task {
	final NoteExporter exporter;
	final String[] paths;
	final File target;
	final NotebookManager pageSource;
	final TaskProgressDialog progress;
	final boolean sorted;
	final boolean html;
	final String encoding;
	final Activity activity;

	ExportFilesTask(NoteExporter exporter, String[] paths, File target, NotebookManager pageSource,
					TaskProgressDialog progress, boolean sorted, boolean html, String encoding,
					Activity activity) {
		this.exporter = exporter;
		this.paths = paths;
		this.target = target;
		this.pageSource = pageSource;
		this.progress = progress;
		this.sorted = sorted;
		this.html = html;
		this.encoding = encoding;
		this.activity = activity;
	}

	@Override
	public final Object run() {
		// With several pages, any existing file or tree at target is removed and target is
		// recreated as a directory.
		if (paths.length > 1) {
			CommonUtils.deleteFileTree(target);
			target.mkdirs();
		}

		// Found entries are packed at the front of the array, and count is the number of filled
		// slots.
		NoteEntry[] entries = new NoteEntry[paths.length];
		int count = 0;
		String[] names = paths;
		for (String name : names) {
			NoteEntry entry =
				pageSource == null ? NoteRegistry.findNoteWithFallback(name, null, false) : pageSource.getPage(name);

			if (entry == null) {
				// Missing pages still advance the bar. With 5 names of which 2 are missing, the
				// bar gets 2 ticks here and 3 below, reaching the 5 set in exportFiles.
				if (paths.length > 1) progress.incrementProgressBy(1);
			} else {
				entries[count++] = entry;
			}
		}

		// Only the filled range is sorted, so the trailing null slots never reach the comparator.
		if (sorted) Arrays.sort(entries, 0, count, NoteEntry.byTime);

		for (int i = 0; i < count; i++) {
			if (paths.length > 1) progress.incrementProgressBy(1);

			NoteEntry entry = entries[i];
			NoteDocument doc = NoteDocument.loadNote(entry, -1, false);

			if (doc != null && !doc.encoded) {
				if (doc.text != null) {
					SpanUtils.normalizeSpans((SpannableStringBuilder)doc.text);
					// An empty body becomes null so writePage skips it, and only drawing content
					// can then produce output.
					if (doc.text.length() == 0) doc.text = null;
				}

				// Inside the directory, each page gets a unique name built from its sanitized
				// display name, with .html, .md or .txt chosen by the same rules as exportFiles.
				File out =
					paths.length > 1 ? CommonUtils.getUniqueFile(target.getAbsolutePath(),
					                                             CommonUtils.sanitizeFileName(entry.displayName(true)), html ? ".html" : AppSettings.getInstance(null).useMarkdown ? ".md" : ".txt") : target;
				exporter.writePage(doc, out, encoding, html, paths.length > 1);
			}
		}

		if (html && paths.length > 1) {
			NoteExporter.writeIndex(exporter, new File(target, "index.htm"));
		}

		return true;
	}

	@Override
	public final void onResult(Object l) {
		if (!exporter.exportedUris.isEmpty()) {
			ExportNameDialog nameDialog =
				new ExportNameDialog(activity, target,
				                     "application/octet-stream", exporter.exportedNames.toString(),
				                     exporter.exportedUris);
			nameDialog.show();
		} else {
			Toast.makeText(activity, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
		}
	}
}
