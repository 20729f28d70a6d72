package com.selrara.fiinote.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.config.ZipArchive;
import com.selrara.fiinote.alarm2.DataFile;
import com.selrara.fiinote.alarm2.FileEntry;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Archives notebook pages plus their background images and font files into an
 * export bundle (.notz for notebooks, .fpt for templates).
 */
public final class FileExporter {

	/**
	 * Exports the given pages, together with the background image and font
	 * resources they reference when the settings ask for them.
	 *
	 * @param activity      the activity hosting the operation
	 * @param exportDir     the directory the export file is written to
	 * @param noteSource    note source to read from; when {@code null} the
	 *                      pages are looked up by path
	 * @param sourcePaths   paths identifying the pages to export
	 * @param notebookName  the name used for the generated export file
	 * @param mainFileName  when non-{@code null} a .fpt (template) output is
	 *                      produced instead of .notz
	 */
	public static void exportFiles(Activity activity, String exportDir,
	                               NotebookManager noteSource, String[] sourcePaths,
	                               String notebookName, String mainFileName) {

		// A non-null mainFileName switches the output to a template: the extension becomes .fpt
		// and a ".main" file is added at the archive root.
		final boolean isTemplate = mainFileName != null;
		// When false, no page is loaded for resource scanning, so pages are collected even if
		// their note would not load.
		final boolean embedAll = AppSettings.getInstance(activity).exportResources;

		String dirPath = exportDir;
		String safeName = CommonUtils.sanitizeFileName(notebookName);
		File outFile = CommonUtils.getUniqueFile(dirPath, safeName, isTemplate ? ".fpt" : ".notz");

		// Sized one larger than the input so the array can never overflow; the unused tail is
		// trimmed before archiving.
		File[] pagePaths = new File[sourcePaths.length + 1];
		int validCount = 0;

		HashSet<String> backgroundFiles = new HashSet<>();
		HashSet<String> fontFiles = new HashSet<>();
		HashSet<String> metaFiles = new HashSet<>();
		Map<String, LinkedList<String>> groupedPages = new HashMap<>();

		// Step 1: collect page files, note metadata, background images, and fonts.
		for (String sourcePath : sourcePaths) {
			NoteEntry entry = null;
			if (noteSource == null)
				entry = NoteRegistry.findNoteWithFallback(sourcePath, null, false);
			else
				entry = noteSource.getPage(sourcePath);

			if (entry == null)
				continue;

			if (embedAll) {
				// A page whose note fails to load is skipped entirely, including its page file,
				// but only when resources are embedded.
				NoteDocument pageNote = NoteDocument.loadNote(entry, -1, true);
				if (pageNote == null)
					continue;

				// A font family starting with '/' is an absolute path and is not bundled; a
				// relative name is resolved under the background directory.
				if (pageNote.fontColor != 0 && pageNote.fontFamily != null && pageNote.fontFamily.charAt(0) != '/')
					backgroundFiles.add(PathUtils.getBackgroundPath() + pageNote.fontFamily);
				// The value "0" marks no custom entry, so nothing is added to the fonts set.
				if (pageNote.typefaceName != null && !pageNote.typefaceName.equals("0"))
					fontFiles.add(PathUtils.getFontsPath() + pageNote.typefaceName);
			}

			// Only pages whose file exists on disk reach the archive and the manifest; missing
			// files are dropped silently.
			File pageFile = new File(NoteDocument.getNotesDir(entry.folder, entry.fileName));
			if (pageFile.exists()) {
				// Pages are grouped by folder so the manifest gets one FileEntry per folder.
				LinkedList<String> pageNames = groupedPages.get(entry.folder);
				if (pageNames == null) {
					pageNames = new LinkedList<>();
					groupedPages.put(entry.folder, pageNames);
				}
				pageNames.add(entry.fileName);
				pagePaths[validCount++] = pageFile;
			}
		}

		// Nothing exportable was found, so no archive or manifest is written and the user gets no
		// message.
		if (validCount == 0)
			return;

		// Step 2: build manifest metadata from grouped pages.
		LinkedList<FileEntry> manifestEntries = new LinkedList<>();
		// HashMap order is unspecified, so the group that picks the store and the manifest entry
		// order can vary between runs.
		for (String groupKey : groupedPages.keySet()) {
			// The first group's store is kept for all later groups and for the manifest.
			if (noteSource == null)
				noteSource = NoteRegistry.storeOf(groupKey);
			NoteMeta meta = noteSource.getPageInfo(NoteRegistry.stripSection(groupKey));

			// Identity comparison: groups whose info is the shared default object are left out of
			// the manifest but their pages are still archived.
			if (meta == TemplateManager.DEFAULT)
				continue;

			if (embedAll) {
				// Same rules as the per-page checks: absolute paths and "0" are not bundled; the
				// HashSets remove duplicates across pages and groups.
				if (meta.author != null && meta.author.charAt(0) != '/')
					backgroundFiles.add(PathUtils.getBackgroundPath() + meta.author);
				if (meta.fontName != null && !meta.fontName.equals("0"))
					fontFiles.add(PathUtils.getFontsPath() + meta.fontName);
			}

			manifestEntries.add(new FileEntry(meta, groupedPages.get(groupKey).toArray(new String[0])));
		}

		// Trim the page-file array to actual size to avoid passing nulls.
		File[] finalPages = (validCount != pagePaths.length)
				? Arrays.copyOf(pagePaths, validCount)
				: pagePaths;

		// Step 3: persist the notebook manifest file.
		DataFile manifest = new DataFile(
				manifestEntries.size() > 0 ? manifestEntries.toArray(new FileEntry[0]) : null,
				groupedPages.size() == 1,
				groupedPages.size() == 1
						? noteSource.getTagCount(NoteRegistry.stripSection(groupedPages.keySet().iterator().next()))
						: 0);

		// A failed manifest write is swallowed; the archive is then built without notz.mf.
		try {
			File manifestFile = new File(PathUtils.getTempPath() + "notz.mf");
			// The temp directory may not exist yet; mkdirs is a no-op if it does.
			manifestFile.getParentFile().mkdirs();
			CommonUtils.createNoMedia(PathUtils.getTempFile());
			manifest.save(manifestFile);
			// Added only after save returns, so a failed save never lists a missing manifest file.
			metaFiles.add(PathUtils.getTempPath() + "notz.mf");
		} catch (Exception ignored) {
		}

		// Step 4: assemble the organised extra-files tree and write the archive.
		HashMap<String, HashSet<String>> extraFiles = new HashMap<>();
		// Keys are folder paths inside the archive; values are absolute source paths to copy
		// there.
		extraFiles.put(".settings", metaFiles);
		extraFiles.put(".settings/background", backgroundFiles);
		extraFiles.put(".settings/fonts", fontFiles);

		if (mainFileName != null) {
			HashSet<String> mainFile = new HashSet<>();
			mainFile.add(PathUtils.getTempPath() + mainFileName + ".main");
			// The empty key places the template's main file at the archive root.
			extraFiles.put("", mainFile);
		}

		// Writes the archive and shows progress; completion is reported with the exported_to_
		// string.
		ZipArchive.backupWithProgress(activity,
				finalPages, outFile.getAbsolutePath(), R.string.exported_to_, extraFiles);
	}

	/**
	 * Shows a dialog asking the user whether to perform a full or partial export.
	 */
	public static void showExportDialog(final Activity activity,
	                                    final String defaultName, boolean isTemplate) {
		View view = ViewInflater.inflate(activity, R.layout.dlg_radio);
		final RadioGroup rg = (RadioGroup) view.findViewById(R.id.radio_group);

		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.export_to_)
				          .replace("%s", defaultName + (isTemplate ? ".fpt" : ".notz")))
				.setView(view)
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.save) + "...",
						new SaveClickListener(rg, activity, isTemplate))
				.setOnCancelListener(new NoOpCancelListener())
				.setNegativeButton(android.R.string.cancel, new CancelClickListener())
				.show();
	}
}
