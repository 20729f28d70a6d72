/*
 * Turns note pages into plain text or HTML files and records every file it writes. writePage
 * flattens a page's body text and the text of its drawing elements into one string and encodes it.
 * On success it appends to shared records: paths, URIs, a ';'-joined title list, and a
 * file-to-title map that writeIndex turns into an HTML index. startPreview must store the page
 * names and source before PreviewTask calls startExport, which writes only the first usable page
 * as a temporary preview. exportFiles hands the full export to ExportFilesTask behind a progress
 * dialog.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.os.Build;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.HtmlExporter;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NoteExporter implements ExportHost {
	Activity activity;
	/**
	 * Absolute paths of written files, in write order; startExport returns the first one as the
	 * preview path.
	 */
	ArrayList<String> exportedPaths = new ArrayList<String>();
	/**
	 * URIs of written files, in write order, which ExportFilesTask passes to the name dialog.
	 */
	ArrayList<Parcelable> exportedUris = new ArrayList<Parcelable>();
	StringBuilder exportedNames = new StringBuilder();
	LinkedHashMap<String, String> linkTargets = new LinkedHashMap<String, String>();
	private NotebookManager pageSource;
	/**
	 * Must be set by startPreview before startExport runs.
	 */
	private String[] pageNames;

	/**
	 * Maps the crlf setting to a separator: 1 gives \n, 0 gives \r\n, and any other value gives
	 * \r.
	 */
	private static String lineBreak(int crlf) {
		return crlf == 1 ? "\n" : crlf == 0 ? "\r\n" : "\r";
	}

	/**
	 * HTML mode ignores crlf. In text mode every \n is rewritten to the chosen break, so "a\nb"
	 * with crlf 0 becomes "a\r\nb". In both modes, U+FFFC object replacement characters become
	 * '*'.
	 */
	private static String toText(SpannableStringBuilder ssb, int crlf, boolean asHtml) {
		String text = asHtml ? HtmlExporter.toHtml(ssb) : crlf == 1 ?
		              ssb.toString() : crlf == 0 ? ssb.toString().replace("\n", "\r\n") : ssb.toString().replace('\n', '\r');
		return text.replace('\uFFFC', '*');
	}

	/**
	 * Builds the page's full text and writes it to out in charsetName; linkPages adds a back-link
	 * to index.htm in HTML mode. Any failure, including an unknown charset name, is caught and
	 * leaves no record of the page.
	 */
	final void writePage(NoteDocument ssb, File out, String charsetName, boolean asHtml, boolean linkPages) {
		int crlf = AppSettings.getInstance(null).crlf;
		ssb.prepareContent();

		try {
			StringBuilder text = new StringBuilder();
			// This link makes the text non-empty, so a linked HTML page is written even with no
			// content, and its first drawing element is preceded by <br><br>.
			if (asHtml && linkPages) {
				text.append("<span style=\"font-size:").append(11).append("px\">");
				text.append("<a href=\"index.htm\">").append("\u2190 INDEX").append("</a></span><br><br>");
			}
			if (ssb.text != null) text.append(toText(ssb.text, crlf, asHtml));
			// Walks the document's element list from head through next; elements for which
			// DrawTool yields no spannable are skipped.
			Element element = (Element)ssb.document.head;

			while (element != null) {
				FiiSpannableStringBuilder entry = DrawTool.getSpannable(element);
				if (entry != null) {
					// Separators go only between pieces. A body "A" plus elements "B" and "C" with
					// crlf 0 gives A, \r\n\r\n, B, \r\n\r\n, C.
					if (text.length() != 0) {
						if (asHtml) {
							text.append("<br><br>");
						} else {
							text.append(lineBreak(crlf)).append(lineBreak(crlf));
						}
					}
					text.append(toText(entry, crlf, asHtml));
				}
				element = (Element)element.next;
			}

			// Nothing is written or recorded for a page that produced no text.
			if (text.length() != 0) {
				String output = asHtml ? HtmlExporter.wrapHtml(text.toString(), charsetName) : text.toString();
				FileOutputStream fos = new FileOutputStream(out);
				byte[] bytes = output.getBytes(charsetName);
				CommonUtils.writeAndSync(fos, bytes);

				if (out.exists()) {
					// File.setReadable exists from API level 9; passing false as the owner-only
					// flag makes the file readable by every user.
					if (Build.VERSION.SDK_INT >= 9) out.setReadable(true, false);

					if (exportedNames.length() != 0) exportedNames.append(";");
					String pageTitle = ssb.getTitle();
					String targetName = out.getName();
					exportedNames.append(pageTitle);
					exportedUris.add(CommonUtils.getFileUri(activity, out));
					exportedPaths.add(out.getAbsolutePath());
					// Keyed by file, so pages with the same title each keep their line in the index.
					linkTargets.put(targetName, pageTitle);
				}
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Always written in UTF-8, independent of the page charset; entries follow the export order.
	 */
	static void writeIndex(NoteExporter exporter, File indexFile) {
		try {
			StringBuilder text = new StringBuilder();
			text.append("<span style=\"font-size:").append(17).append("px\">");
			text.append("<b>INDEX</a></b>").append("<br><br>");

			// Links use bare file names, so the index must sit in the same directory as the pages
			// it lists.
			for (Map.Entry<String, String> entry : exporter.linkTargets.entrySet()) {
				text.append("<span style=\"font-size:").append(11).append("px\">");
				text.append("<a href=\"").append(entry.getKey()).append("\">").
						append(entry.getValue()).append("</a></span>").append("<br><br>");
			}

			String output = HtmlExporter.wrapHtml(text.toString(), "UTF-8");
			FileOutputStream fos = new FileOutputStream(indexFile);
			byte[] bytes = output.getBytes("UTF-8");
			CommonUtils.writeAndSync(fos, bytes);

			if (indexFile.exists()) {
				if (Build.VERSION.SDK_INT >= 9) indexFile.setReadable(true, false);
				exporter.exportedUris.add(CommonUtils.getFileUri(exporter.activity, indexFile));
				exporter.exportedPaths.add(indexFile.getAbsolutePath());
			}
		} catch (Throwable ex) {
		}
	}

	@Override
	public final ExportResult startExport(boolean sortByDate, boolean replaceLineBreaks,
	                                      boolean insertTitle, int paragraphMode, int lineBreakMode,
	                                      String charset, boolean asHtml, boolean preserveLineBreaks,
	                                      boolean showDeletedMarks, int startPage, int endPage) {
		// Records from earlier runs are cleared so that the returned path belongs to this preview.
		exportedUris.clear();
		exportedPaths.clear();
		exportedNames.setLength(0);
		linkTargets.clear();
		// Preview files use a fixed name in the temp import directory, so each preview overwrites
		// the previous one.
		File dir = new File(PathUtils.getTempFile() + "/import/");
		dir.mkdirs();
		CommonUtils.createNoMedia(PathUtils.getTempFile());
		// Of the parameters, only charset and asHtml are read. The loop stops at the first page
		// that loads and is not encoded, even if writing it yields nothing.
		String[] lines = pageNames;
		int pageIndex = 0;
		int totalPages = lines.length;

		while (pageIndex < totalPages) {
			String name = lines[pageIndex];
			NoteEntry entry = pageSource == null ? NoteRegistry.findNoteWithFallback(name, null, false) : pageSource.getPage(name);

			if (entry != null) {
				NoteDocument doc = NoteDocument.loadNote(entry, -1, false);

				if (doc != null && !doc.encoded) {
					if (doc.text != null) {
						SpanUtils.normalizeSpans((SpannableStringBuilder)doc.text);
						if (doc.text.length() == 0) doc.text = null;
					}

					File out = new File(dir, asHtml ? "preview.html" : "preview.txt");
					// linkPages follows the page count, so an HTML preview of a multi-page set
					// carries the index back-link.
					writePage(doc, out, charset, asHtml, pageNames.length > 1);
					break;
				}
			}

			++pageIndex;
		}

		// Null when no file was written, for example when every page is missing or encoded, or the
		// first usable page is empty.
		return exportedPaths.size() == 0 ? null : new ExportResult(exportedPaths.get(0), 0, 0);
	}

	@Override
	public final void showOptions() {
		// The preview saves text or HTML, never Markdown.
		AppSettings.setExportMarkdown(false);
		// Opens the path picker over NoteRegistry's storage paths, starting at the saved export
		// directory.
		AttachmentHelper.showPathDialog(activity, 24,
		                                null, false, NoteRegistry.getStoragePaths(), AppSettings.getInstance(activity).exportDir);
	}

	/**
	 * Stores the source and page names that startExport reads, then runs PreviewTask behind a
	 * progress dialog created with -1 as its count.
	 */
	public final void startPreview(Activity activity, NotebookManager pageSource, String[] pageNames) {
		this.activity = activity;
		this.pageSource = pageSource;
		this.pageNames = pageNames;
		TaskProgressDialog dialog = new TaskProgressDialog<>(activity, R.string.prompt_processing, -1, new PreviewTask(this, activity));
		dialog.show();
	}

	/**
	 * One page is written to target as a file; several pages turn target into a directory of
	 * files, named without an extension. Text goes to .md files while the Markdown setting is on.
	 */
	public final void exportFiles(Activity activity, String dirPath, NotebookManager pageSource, String[] pageNames, String title, boolean asHtml, boolean sortByDate) {
		File target = CommonUtils.getUniqueFile(dirPath, CommonUtils.sanitizeFileName(title), pageNames.length > 1 ? "" : asHtml ? ".html" : AppSettings.getInstance(null).useMarkdown ? ".md" : ".txt");
		String charset;
		// A null charset setting falls back to the platform default charset name.
		if (AppSettings.getInstance(null).charset == null) {
			charset = Charset.defaultCharset().name();
		} else {
			charset = AppSettings.getInstance(null).charset;
		}

		// With several pages the count is pageNames.length, which matches the one tick per name
		// that ExportFilesTask gives; otherwise it is -1.
		TaskProgressDialog progress = new TaskProgressDialog<>(
			activity, R.string.prompt_processing, pageNames.length > 1 ? pageNames.length : -1, null);
		ExportFilesTask task = new ExportFilesTask(this, pageNames, target, pageSource, progress, sortByDate, asHtml, charset, activity);
		// The task is attached after construction because it needs this progress dialog to advance
		// the bar.
		progress.setTask(task);
		progress.show();
	}
}
