package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.widget.Toast;

import org.apache.pdfbox.pdmodel.PDDocument;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.ExportedFileDialog;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Exports notes to PDF, rendering their pages into Android's
 * {@link PdfDocument} or into a separate PDF page writer, and hands the result
 * to the PDF plugin or to the share and export dialogs.
 */
public final class PdfExporter implements ExportHost {
	private Activity activity;

	/** Total pixel area of the initially allocated export bitmap. */
	int pixelArea;
	float scale;
	Bitmap bitmap;
	int bitmapWidth;
	int bitmapHeight;
	int pageWidth;
	int lastWidth;

	private NotebookManager noteSource;
	private String[] paths;
	private boolean fromEditor;
	private boolean splitPages;

	ArrayList<String> pagePaths = new ArrayList<>();
	ArrayList<Integer> pageNumbers = new ArrayList<>();

	/**
	 * Creates an {@code ARGB_8888} bitmap of the given dimensions. On failure,
	 * calls the editor bridge to free memory and retries once.
	 *
	 * @return the allocated bitmap, or {@code null} on failure
	 */
	public static Bitmap createBitmap(int width, int height) {
		// Throwable is caught so an OutOfMemoryError also triggers the free-and-retry.
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (Throwable ignored) {
			BitmapCache.INSTANCE.recycleExcept(null, 0, null);
			try {
				bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (Throwable ignored2) {
			}
		}
		return bmp;
	}

	/**
	 * Hands a finished PDF to the PDF plugin when it is available; otherwise
	 * shares it or shows the exported-file dialog.
	 */
	static void sendPdf(Activity activity, File file, boolean share) {
		// A null file means there is nothing to send, so the method does nothing.
		if (file != null) {
			if (CommonUtils.isPdfPluginCompatible(activity)) {
				// The plugin receives a read-only URI grant; if it cannot be launched, the code
				// falls back to sharing or to the dialog.
				Intent intent = new Intent("com.selrara.action.PDF2PDF");
				intent.putExtra("FiiNote", true);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra("android.intent.extra.STREAM", CommonUtils.getShareUri(activity, file));
				intent.putExtra("compressLevel", 5);
				try {
					activity.startActivity(intent);
					return;
				} catch (Exception ignored) {
				}
			}
			ArrayList list = new ArrayList<>();
			list.add(CommonUtils.getShareUri(activity, file));
			if (share) {
				ExportedFileDialog.shareFile(activity, "application/pdf", "[FiiNote]" + file.getName(), list);
			} else {
				new ExportedFileDialog(activity, R.string.exported_to_, file, "application/pdf",
						"[FiiNote]" + file.getName(), list, false).show4();
			}
		}
	}

	/**
	 * Draws one note as a page of the given {@link PdfDocument}.
	 */
	static void drawPdfPage(PdfExporter exporter, PdfDocument document, Context context, NoteDocument note,
	                        boolean includeBorders, boolean includeHeaders, boolean fitWidth,
	                        boolean isKeepLayout, int renderMode) {
		// A fixed page size overrides the exporter's bitmap size and uses no margins; other pages
		// keep the computed size and a mode-dependent margin.
		if (note.document.background != null) {
			exporter.bitmapWidth = note.document.background.w;
			exporter.bitmapHeight = note.document.background.h;
			// -1 for scaleMax means keep the original layout with no width scaling; it is used
			// only when fitWidth is off.
			PageRenderer.addPdfPages(document, 1, exporter.bitmapWidth, exporter.bitmapHeight, context, note,
					0.0F, 0.0F, isKeepLayout && !fitWidth ? -1.0F : exporter.pageWidth,
					includeBorders, includeHeaders, fitWidth);
		} else {
			float margin;
			if (renderMode == 1) {
				margin = 20.0F * AppSettings.density;
			} else {
				margin = AppSettings.defaultFontSize;
			}
			PageRenderer.addPdfPages(document, 1, exporter.bitmapWidth, exporter.bitmapHeight, context, note,
					margin, margin, isKeepLayout && !fitWidth ? -1.0F : exporter.pageWidth,
					includeBorders, includeHeaders, fitWidth);
		}
	}

	/**
	 * Draws one note as a page of the given PDF page writer.
	 */
	static void drawPdfPage(PdfExporter exporter, PDDocument writer, Context context, NoteDocument note,
	                        boolean includeBorders, boolean includeHeaders, boolean fitWidth,
	                        boolean isKeepLayout, int renderMode) {
		if (note.document.background != null) {
			exporter.bitmapWidth = note.document.background.w;
			exporter.bitmapHeight = note.document.background.h;
			PageRenderer.writePdfPage(writer, exporter.bitmapWidth, exporter.bitmapHeight, context, note,
					0.0F, 0.0F, isKeepLayout && !fitWidth ? -1.0F : exporter.pageWidth,
					includeBorders, includeHeaders, fitWidth);
		} else {
			float margin;
			if (renderMode == 1) {
				margin = 20.0F * AppSettings.density;
			} else {
				margin = AppSettings.defaultFontSize;
			}
			PageRenderer.writePdfPage(writer, exporter.bitmapWidth, exporter.bitmapHeight, context, note,
					margin, margin, isKeepLayout && !fitWidth ? -1.0F : exporter.pageWidth,
					includeBorders, includeHeaders, fitWidth);
		}
	}

	/**
	 * Renders a single note to a temporary JPEG and adds all resulting page
	 * images to the internal page-path list.
	 *
	 * @param ctx               the host context
	 * @param note              decoded note that supplies rendering parameters
	 * @param entry             note entry used to derive the output file name
	 * @return {@code true} on success, {@code false} on bitmap allocation failure
	 */
	boolean addPages(Context ctx, NoteDocument note, NoteEntry entry,
	                 boolean includeBorders, boolean includeHeaders, boolean includeFooters,
	                 boolean fitWidth, boolean isKeepLayout, int renderMode) {

		// Each call gets a unique .jpg name in the shared import directory, so earlier pages are
		// not overwritten.
		File importDir = new File(PathUtils.getTempFile() + "/import/");
		importDir.mkdirs();
		CommonUtils.createNoMedia(PathUtils.getTempFile());

		String tempImgPath = importDir.getAbsolutePath();
		File tempImage = CommonUtils.getUniqueFile(tempImgPath,
				CommonUtils.sanitizeFileName(entry.displayName(true)), ".jpg");

		if (note.document.background != null) {
			// --- Fixed-size page ---
			bitmapWidth  = note.document.background.w;
			bitmapHeight = note.document.background.h;

			// Assumes bitmap is non-null here; startExport allocates it before any call.
			if (bitmap.getWidth() != bitmapWidth || bitmap.getHeight() != bitmapHeight) {
				bitmap.recycle();
				bitmap = createBitmap(bitmapWidth, bitmapHeight);
				// Fallback keeping aspect ratio: height = sqrt(area / ratio), width = ratio *
				// height. For area 1,000,000 and ratio 0.5 that gives 1414 x 707.
				if (bitmap == null) {
					// Keep the page's aspect ratio within the original pixel area.
					float ar = (float) note.document.background.w / note.document.background.h;
					// Values are truncated, so the fallback never exceeds the original pixel area.
					bitmapHeight = (int) Math.sqrt(pixelArea / ar);
					bitmapWidth  = (int) (ar * bitmapHeight + 0.5f);
					bitmap = createBitmap(bitmapWidth, bitmapHeight);
					if (bitmap == null)
						return false;
				}
			}

			float scaleMax = (isKeepLayout && !fitWidth) ? -1f : pageWidth;
			LinkedList<String> pages = PageRenderer.renderPagesToFiles(ctx, note, tempImage, bitmap,
					0, 0, scaleMax,
					includeBorders, includeHeaders, includeFooters, fitWidth);

			if (pages != null && pages.size() > 0) {
				int bgColor = note.getBackgroundColor();
				for (String pg : pages) {
					pagePaths.add(pg);
					// pageNumbers runs parallel to pagePaths, holding each page's background
					// colour.
					pageNumbers.add(bgColor);
				}
			}

			// Reported to the preview so it can size the first image.
			lastWidth = bitmapWidth;

		} else {
			// --- Dynamic page ---
			if (bitmap == null || bitmap.getWidth() != bitmapWidth || bitmap.getHeight() != bitmapHeight) {
				if (bitmap != null)
					bitmap.recycle();
				bitmap = createBitmap(bitmapWidth, bitmapHeight);
				if (bitmap == null)
					return false;
			}

			// Page margin derived from render mode
			float pageVertOffset = renderMode == 1 ? 20.0F * AppSettings.density : AppSettings.defaultFontSize;

			float scaleMax = (isKeepLayout && !fitWidth) ? -1f : pageWidth;

			LinkedList<String> pages = PageRenderer.renderPagesToFiles(ctx, note, tempImage, bitmap,
					pageVertOffset, pageVertOffset,
					scaleMax,
					includeBorders, includeHeaders, includeFooters, fitWidth);

			if (pages != null && pages.size() > 0) {
				int bgColor = note.getBackgroundColor();
				for (String pg : pages) {
					pagePaths.add(pg);
					pageNumbers.add(bgColor);
				}
			}

			lastWidth = bitmapWidth;
		}

		return true;
	}

	static boolean addPagesWithoutFooters(PdfExporter exporter, Context context, NoteDocument note,
	                                      NoteEntry entry, boolean includeBorders, boolean includeHeaders,
	                                      boolean fitWidth, boolean isKeepLayout, int renderMode) {
		return exporter.addPages(context, note, entry, includeBorders, includeHeaders, false,
				fitWidth, isKeepLayout, renderMode);
	}

	@Override
	public ExportResult startExport(boolean keepLayout, boolean useEditor, boolean includeAll, int pageResolution, int renderMode,
	                               String fileName, boolean includeBin, boolean fromEditor,
	                               boolean includeSelection, int startIdx, int endIdx) {

		pagePaths.clear();
		pageNumbers.clear();

		// Screen width minus a 14dp margin on each side.
		pageWidth = activity.getResources().getDisplayMetrics().widthPixels
		            - (int) (14.0F * AppSettings.density) * 2;

		float paperRatio = AppSettings.ratios[pageResolution];

		// Render mode 1 uses 1:1 scale; otherwise the scale follows the paper size.
		scale = (renderMode == 1) ? 1.0F : AppSettings.paperSizes[pageResolution] / pageWidth;

		bitmapWidth  = (int) (pageWidth * scale);
		// Height follows the paper aspect ratio before margins are added.
		bitmapHeight = (int) (paperRatio * bitmapWidth);

		// Add a margin on both sides of each axis, derived from render mode.
		float marginH = renderMode == 1 ? 20.0F * AppSettings.density * 2.0F : AppSettings.defaultFontSize * 2;
		float marginV = renderMode == 1 ? 20.0F * AppSettings.density * 2.0F : AppSettings.defaultFontSize * 2;
		bitmapWidth += (int) marginH;
		bitmapHeight += (int) marginV;

		// Computed after the margins so the fallback budget matches the real first allocation.
		pixelArea = bitmapWidth * bitmapHeight;

		bitmap = createBitmap(bitmapWidth, bitmapHeight);
		if (bitmap == null)
			return null;

		File importDir = new File(PathUtils.getTempFile() + "/import/");
		// Clears earlier temp images so only this run's pages are in the directory.
		CommonUtils.deleteFileTree(importDir);
		importDir.mkdirs();
		CommonUtils.createNoMedia(PathUtils.getTempFile());

		try {
			for (String path : paths) {
				NoteEntry entry = (noteSource == null) ? NoteRegistry.findNoteWithFallback(path, null, false)
				                                     : noteSource.getPage(path);
				if (entry == null)
					continue;

				NoteDocument note = NoteDocument.loadNote(entry, -1, false);
				if (note == null)
					continue;

				// Only the first note that is not encoded is rendered.
				if (!note.encoded) {
					if (!addPages(activity, note, entry,
							useEditor, keepLayout, true,
							fromEditor, includeSelection, renderMode))
						return null;
					break;
				}
			}
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		// Null tells the task the export failed.
		if (pagePaths.size() == 0)
			return null;

		return new ExportResult(pagePaths.get(0), lastWidth, 0);
	}

	@Override
	public void showOptions() {
		if (fromEditor) {
			if (activity instanceof FiiNote) {
				PdfExporter pdfExporter = new PdfExporter();
				pdfExporter.exportPdf(activity, null,
						CommonUtils.sanitizeFileName(AppSettings.editorState.getName()),
						NoteRegistry.storeOf(AppSettings.currentPath),
						new String[]{ AppSettings.editorState.noteName },
						AppSettings.getInstance(activity).paperIndex,
						AppSettings.getInstance(activity).paperResolution,
						AppSettings.getInstance(activity).keepLayout,
						AppSettings.getInstance(activity).useEditor,
						splitPages,
						AppSettings.getInstance(activity).disableFitWidth ? false : true,
						AppSettings.getInstance(activity).fromBrowser);
			} else if (activity instanceof BrowserActivity) {
				((BrowserActivity) activity).runPageAction(25, null);
			}
		} else {
			AttachmentHelper.showPathDialog(activity, 25, null, false,
					NoteRegistry.getStoragePaths(),
					AppSettings.getInstance(activity).exportDir);
		}
	}

	/**
	 * Initialises export state and starts the rendering task with a progress dialog.
	 */
	public final void exportPages(Activity activity, NotebookManager noteSource, String[] paths,
	                 int pageResolution, int renderMode, boolean useEditor,
	                 boolean keepLayout, boolean fromEditor, boolean splitPages,
	                 boolean fromBrowser, boolean includeRecycleBin) {

		// An empty selection is reported right away and no task is started.
		if (paths.length == 0) {
			Toast.makeText(activity, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
			return;
		}

		// Kept on the instance because startExport and showOptions run later and read these
		// fields.
		this.activity = activity;
		this.noteSource = noteSource;
		this.paths = paths;
		this.fromEditor = fromEditor;
		this.splitPages = splitPages;

		new TaskProgressDialog<ExportResult>(activity, R.string.prompt_processing, -1,
				new PdfExportTask(this, keepLayout, useEditor,
						pageResolution, renderMode, fromBrowser, includeRecycleBin,
						activity, noteSource, paths, fromEditor, splitPages))
				.show();
	}

	/**
	 * Exports the supplied notes to PDF. The strategy depends on the SDK
	 * version and on the PDF plugin:
	 * <ul>
	 *   <li>SDK &lt; 19, or the PDF plugin enabled and compatible → {@link PdfLaunchTask}</li>
	 *   <li>otherwise, several notes → {@link PdfFileExportTask}</li>
	 *   <li>otherwise, a single note → {@link PdfDocumentExportTask}</li>
	 * </ul>
	 */
	public final void exportPdf(Activity activity, String outputDir, String fileName,
	               NotebookManager noteSource, String[] paths,
	               int pageResolution, int renderMode, boolean keepLayout,
	               boolean useEditor, boolean splitPages, boolean fitWidth,
	               boolean fromBrowser) {

		File outFile;
		String dir = outputDir;

		if (dir == null) {
			outFile = null;
		} else {
			// Build output path: re-compose the filename with .pdf extension.
			outFile = CommonUtils.getUniqueFile(dir,
					CommonUtils.sanitizeFileName(fileName), ".pdf");
		}

		// Screen width minus a 14dp margin on each side.
		pageWidth = activity.getResources().getDisplayMetrics().widthPixels
		            - (int) (14.0F * AppSettings.density) * 2;

		float paperRatio = AppSettings.ratios[pageResolution];
		scale = (renderMode == 1) ? 1.0F : AppSettings.paperSizes[pageResolution] / pageWidth;

		TaskProgressDialog dlg = new TaskProgressDialog<>(activity,
				R.string.prompt_processing,
				paths.length > 1 ? paths.length : -1, null);

		// Strategy selection
		if (Build.VERSION.SDK_INT < 19
		    || (AppSettings.getInstance(activity).usePdfPlugin
		        && CommonUtils.isPdfPluginCompatible(activity))) {
			dlg.setTask(new PdfLaunchTask(this, paperRatio, renderMode, paths, noteSource,
					dlg, splitPages, activity, keepLayout,
					useEditor, fitWidth, fromBrowser, outFile));

		} else if (paths.length > 1) {
			// Several notes, with progress.
			dlg.setTitle(activity.getString(R.string.prompt_processing));
			dlg.setMessage(activity.getString(R.string.pdf_convert_failed_tips));
			dlg.setTask(new PdfFileExportTask(this, paperRatio, renderMode, outFile, paths, noteSource,
					dlg, splitPages, activity, keepLayout,
					useEditor, fitWidth, fromBrowser));

		} else {
			// A single note.
			dlg.setTitle(activity.getString(R.string.prompt_processing));
			dlg.setMessage(activity.getString(R.string.pdf_convert_failed_tips));
			dlg.setTask(new PdfDocumentExportTask(this, paperRatio, renderMode, outFile, noteSource, paths,
					activity, keepLayout, useEditor, fitWidth, fromBrowser));
		}

		dlg.show();
	}
}
