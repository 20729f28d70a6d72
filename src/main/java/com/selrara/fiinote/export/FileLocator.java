/*
 * Builds the files, subject and body text that a note export shares or previews, keeping them in
 * package-visible fields that the callbacks read. startExportWithDialog stores its arguments and a
 * screen-derived view size, then runs ExportCallback, whose startExport clears the gathered state
 * and renders only the first loadable note into a result for preview. exportWithProgress runs
 * ShareCallback instead, which renders every note through renderNote and then sends what was
 * gathered. renderNote either draws a note and its text into a JPEG, or for plain notes fills the
 * body text or writes an HTML file, appending to the shared fields each time. Fields it reads,
 * such as viewWidth and exportMode, must first be set by one of the two starters.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.text.Layout.Alignment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.editor.stroke.ThumbnailBitmap;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.HtmlExporter;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public final class FileLocator implements ExportHost {

	private Activity activity;
	private String[] paths;
	private NotebookManager noteStore;
	private boolean asImage;
	private boolean sorted;
	private int viewWidth;
	private int viewHeight;
	private int exportMode;

	/**
	 * Returns null when the file is missing, the path itself when it is not under /data, and
	 * otherwise the path of a same-named copy in the temp mail folder, with a no-media marker in
	 * the temp root; a failed copy also yields null.
	 */
	public static String toSharablePath(String path) {
		File src = new File(path);
		if (!src.exists()) {
			return null;
		}
		if (!path.startsWith("/data")) {
			return path;
		}
		File dir = new File(PathUtils.getTempFile(), "mail");
		dir.mkdirs();
		CommonUtils.createNoMedia(PathUtils.getTempFile());
		File dst = new File(dir, src.getName());
		try {
			CommonUtils.copyFile(src, dst, true);
			return dst.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Padding around rendered pages: 5 dp in pixels, e.g. 10 at density 2.
	 */
	private final float margin = 5 * AppSettings.density;

	/**
	 * filePaths and attachments are appended together, one path and one content URI per exported
	 * file.
	 */
	ArrayList<String> filePaths = new ArrayList<String>();
	ArrayList<Parcelable> attachments = new ArrayList<Parcelable>();
	/**
	 * Titles of exported notes, joined with ';'.
	 */
	StringBuilder subject = new StringBuilder();
	/**
	 * Share text: a stripped copy of the note for a single plain note, or file names each followed
	 * by its text for several; null until something is added.
	 */
	SpannableStringBuilder bodyText;
	/**
	 * Filled by collectFiles for each rendered note; ShareCallback turns every entry into an extra
	 * attachment.
	 */
	HashSet<String> noteIds = new HashSet<String>();
	/**
	 * Set once a JPEG has been written; imageWidth and imageHeight then hold its full size before
	 * sampling.
	 */
	boolean hasImage;
	int imageWidth, imageHeight;

	/**
	 * Renders one note into the shared fields. A width or height of 0 means the size is derived
	 * from the note and the view. Each return yields true; a note that produces nothing, such as
	 * an empty text-only note or a non-positive size, simply adds nothing.
	 */
	boolean renderNote(Context context, NoteDocument nd, NoteEntry ne,
			boolean single, boolean hasTitle, boolean asMail, boolean asImage, int width,
			int height, int maxWidth) {
		File dir = new File(PathUtils.getTempFile(), "mail/");
		dir.mkdirs();
		CommonUtils.createNoMedia(PathUtils.getTempFile());

		nd.collectFiles(noteIds, true, nd.getAttachmentsDir(), false);
		// Any exportMode other than 0, or a note that cannot be saved as plain text, goes out as a
		// picture; a plain note with null text adds nothing.
		if (exportMode != 0 || !nd.canSaveAsPlain()) {
			ThumbnailBitmap thumb = null;
			try {
				float fontScale = nd.getFontScale(0);
				// Footer height and font size scale with the note's font scale: 29.2 and 22 dp
				// times that scale.
				float footerHeight = fontScale * 29.2F
						* AppSettings.density;
				TextPaint tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
				StaticLayout textLayout = null;
				int textHeight = 0;
				tp.linkColor = AppSettings.getInstance(null).linkColor;
				tp.setColor(nd.isParagraphIndented() ? AppSettings
						.getInstance(null).nightForeground : Color.BLACK);
				tp.setTextSize(22.0F * fontScale
						* AppSettings.density);
				tp.setTypeface(nd.getTypeface());
				// Without a fixed size, the text is laid out at view width less both margins and
				// the scaled top-margin offset, to learn its height for the sizing below.
				if ((width == 0 || height == 0) && nd.text != null) {
					nd.text.setLineHeight(FiiEditableFactory.lineHeight);
					textLayout = MyStaticLayout
							.newStaticLayout(
									nd.text,
									tp,
									(int) (viewWidth - 2 * margin - nd
											.getTopMargin() * fontScale
											* AppSettings.density),
									Alignment.ALIGN_NORMAL,
									AppSettings.scaleSteps[nd.getBulletStyle()],
									0f, true, nd.rtl);
					textHeight = textLayout.getHeight();
				}

				// With a fixed size or jpgMode 2, the view size is used when none was given and
				// the text is laid out again at that width. The page then grows to fit both
				// drawing and text: at density 2, font scale 1 and margin 10, a document right of
				// 300 and a top margin of 10 give w = (300 + 20) + 20 = 340, so a width of 320
				// becomes 340.
				if (AppSettings.getInstance(null).jpgMode == 2
						|| (width != 0 && height != 0)) {
					if (width == 0 || height == 0) {
						width = viewWidth;
						height = viewHeight;
					}
					if (nd.text != null) {
						nd.text.setLineHeight(FiiEditableFactory.lineHeight);
						textLayout = MyStaticLayout
							.newStaticLayout(
									nd.text,
									tp,
									(int) (width
											- 2
											* margin
											- nd.getTopMargin()
													* fontScale
													* AppSettings.density),
									Alignment.ALIGN_NORMAL,
									AppSettings.scaleSteps[nd.getBulletStyle()],
									0f, true, nd.rtl);
						textHeight = textLayout.getHeight();
					}
					// Height is the taller of the scaled drawing bottom and the text, plus the
					// footer, and never below the requested height.
					int h = Math.max((int) ((nd.document.bottom * fontScale > textHeight ? nd.document.bottom
							* fontScale : textHeight) + footerHeight), height);
					int w = (int) ((nd.document.right + nd.getTopMargin()
							* AppSettings.density)
							* fontScale + 2 * margin);
					if (width < w) {
						width = w;
					}
					height = h;
				} else {
					// An empty drawing means a text-only note. It yields nothing when the text is also
					// empty, and its width is at least maxWidth, which is 0 unless exportMode > 0.
					if (nd.document.isEmpty()) {
						if (nd.text == null || nd.text.length() == 0) {
							return true;
						}
						if (viewWidth < maxWidth) {
							width = maxWidth;
						} else
							width = viewWidth;
						textLayout = MyStaticLayout
								.newStaticLayout(
										nd.text,
										tp,
										(int) (width - 2 * margin),
										Alignment.ALIGN_NORMAL,
										AppSettings.scaleSteps[nd.getBulletStyle()],
										0f, true, nd.rtl);
						textHeight = textLayout.getHeight();
						height = (int) (textHeight + footerHeight);
					} else if (nd.text == null || nd.text.length() == 0) {
						// For a drawing alone, the size is its scaled bounding box plus margins:
						// left 0, right 200, scale 1.5 and margin 10 give a width of 320, raised
						// to maxWidth if smaller.
						width = (int) ((nd.document.right - nd.document.left) * fontScale + 2 * margin);
						height = (int) ((nd.document.bottom - nd.document.top) * fontScale + 2 * margin);
						if (width < maxWidth) {
							width = maxWidth;
						}
					} else {
						// Drawing and text are sized as in the fixed-size case, using the height
						// from the view-width layout made above, with the width at least
						// viewWidth.
						int h = (int) ((nd.document.bottom * fontScale > textHeight ? nd.document.bottom
								* fontScale : textHeight) + footerHeight);
						int w = (int) ((nd.document.right + nd.getTopMargin()
								* AppSettings.density)
								* fontScale + 2 * margin);
						if (viewWidth < w) {
							width = w;
						} else
							width = viewWidth;
						height = h;
					}

					// jpgMode 1 makes short pages squarer: width 600, height 300 and viewHeight
					// 1000 give a height of 600, while width 1200 would give 1200, capped to 1000.
					if (AppSettings.getInstance(null).jpgMode == 1) {
						if (height < viewHeight) {
							if (height < width)
								height = width;
							if (height > viewHeight)
								height = viewHeight;
						}
					}
				}

				// Non-image exports are sized in dp: at density 2 a width of 800 becomes 400, and
				// the draw scale below is divided the same way.
				if (!asImage) {
					height /= AppSettings.density;
					width /= AppSettings.density;
				}
				if (width <= 0 || height <= 0) {
					return true;
				}
				// The bitmap may be sampled down; the last flag depends on exportMode 4 and on
				// whether the device is registered.
				thumb = ThumbnailBitmap.createDownscaled(width,
						height, 
						exportMode != 4 && !AppSettings
								.isDeviceRegistered(context));
				// The drawing scale undoes the sampling: sampleSize 2 gives 0.5, or 0.25 at
				// density 2 for a non-image export.
				float scale = 1f / thumb.sampleSize;
				if (!asImage)
					scale /= AppSettings.density;
				
				// The JPEG is named from the entry's display name, made safe for file names and
				// unique in the mail folder; half the footer height is passed on.
				String path2 = PageRenderer.renderToFile(context, nd, 
						CommonUtils
						.getUniqueFile(dir.getAbsolutePath(),
								CommonUtils
										.sanitizeFileName(ne
												.displayName(true)), ".jpg"),
										 
						thumb,
						margin,
						textLayout,
						scale,
						footerHeight / 2,
						hasTitle,
						asMail,
						true,
						false);
				
				if (path2 != null) {
					// The reported size is the full size before sampling.
					imageWidth = thumb.getWidth() * thumb.sampleSize;
					imageHeight = thumb.getHeight() * thumb.sampleSize;
					if (subject.length() != 0)
						subject.append(";");
					subject.append(nd.getTitle());
					attachments.add(CommonUtils.getFileUri(context, new File(path2)));
					filePaths.add(path2);
					hasImage = true;
				}
				return true;
			} finally {
				// Releases the bitmap whether rendering returned or threw.
				if (thumb != null) {
					thumb.getBitmap().recycle();
				}
			}
		} else if (nd.text != null) {
			// A single plain note writes no file: its title and a stripped copy of its text become
			// the subject and body.
			if (single) {
				subject.append(nd.getTitle());
				bodyText = SpanUtils.copyText(nd.text);
				SpanUtils.normalizeSpans(bodyText);
				SpanUtils.stripSpans(bodyText);
			} else {
				File path2 = CommonUtils
						.getUniqueFile(dir.getAbsolutePath(), CommonUtils
								.sanitizeFileName(ne.displayName(true)),
								".html");
				// The body grows only while it is under 3000 characters, checked before appending,
				// so it can end up longer; each note adds its highlighted file name, then its
				// text.
				if (bodyText == null || bodyText.length() < 3000) {
					SpannableStringBuilder text = SpanUtils.copyText(nd.text);
					SpanUtils.normalizeSpans(text);
					SpanUtils.stripSpans(text);
					if (text.length() > 0) {
						if (bodyText == null)
							bodyText = new SpannableStringBuilder();
						else
							bodyText.append("\n\n");
						bodyText.append(path2.getName());
						bodyText.setSpan(new BackgroundColorSpan(0xff33b3e2),
								bodyText.length() - path2.getName().length(),
								bodyText.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						bodyText.setSpan(new ForegroundColorSpan(Color.WHITE),
								bodyText.length() - path2.getName().length(),
								bodyText.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						bodyText.append("\n\n").append(text);
					}
				}
				// The HTML file is written for every note, even after the body stops growing.
				String html = HtmlExporter.toHtml(nd.text);
				String content = HtmlExporter.wrapHtml(html, "UTF-8");

				try {
					CommonUtils
							.writeAndSync(new FileOutputStream(path2), content.getBytes("UTF-8"));
					// Only a file that exists after writing is made world-readable on API 9 and
					// later and added; a write error just leaves this note out.
					if (path2.exists()) {
						if (Build.VERSION.SDK_INT >= 9)
							path2.setReadable(true, false);
						if (subject.length() != 0)
							subject.append(";");
						subject.append(nd.getTitle());
						attachments.add(CommonUtils.getFileUri(context, path2));
						filePaths.add(path2.getAbsolutePath());
					}
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * Uses sizeMode 0, so notes that can be saved as plain text go out as text rather than
	 * pictures.
	 */
	public void exportNotes(
			Activity activity, NotebookManager noteStore, String[] paths, boolean withText,
			boolean asMail, boolean asImage, boolean sorted) {
		startExportWithDialog(activity, noteStore, paths, withText, asMail, asImage, sorted, 0);
	}

	/**
	 * Export as… format 4 text, 5 HTML, 6 Markdown (the text as written), 7 PDF, 8 pictures. Text,
	 * PDF and pictures open their preview, whose Save… asks for the folder; HTML and Markdown ask
	 * for it at once. The browser exports its checked notes, by its menu actions; with no export
	 * key its folder goes to them, not to the side panel's last notebook.
	 */
	public void exportAs(Activity activity, NotebookManager noteStore, String[] paths, boolean withText,
			boolean asMail, boolean asImage, boolean sorted, int format) {
		// For HTML or Markdown, sets which of the two is on, clears the export key and asks for
		// the folder, starting at the saved export folder.
		if (format == 5 || format == 6) {
			AppSettings.setExportHtml(format == 5);
			AppSettings.setExportMarkdown(format == 6);
			AppSettings.setExportKey(null);
			AttachmentHelper.showPathDialog(activity, 24, null, false, NoteRegistry.getStoragePaths(), AppSettings.getInstance(activity).exportDir);
		} else if (activity instanceof BrowserActivity)
			((BrowserActivity) activity).runMenuAction(format == 7 ? 5 : format == 8 ? 1 : 3);
		else if (format == 7)
			new PdfExporter().exportPages(activity, noteStore, paths, AppSettings.getInstance(activity).exportFormat, AppSettings.getInstance(activity).exportBackground, withText, asMail, false, false, !AppSettings.getInstance(activity).exportCompact, AppSettings.getInstance(activity).exportPaperSize);
		else if (format == 8)
			new PageExporter().exportAll(activity, noteStore, paths, withText, asMail, !AppSettings.getInstance(activity).exportTransparent, asImage, false);
		else
			new NoteExporter().startPreview(activity, noteStore, paths);
	}
	
	/**
	 * Stores the arguments for startExport and showOptions, derives the view size, then runs
	 * ExportCallback in a progress dialog.
	 */
	public void startExportWithDialog(
			Activity activity, NotebookManager noteStore, String[] paths, boolean withText,
			boolean asMail, 
			boolean asImage,
			boolean sorted, int sizeMode) {
		this.activity = activity;
		this.noteStore = noteStore;
		this.paths = paths;
		this.asImage = asImage;
		this.sorted = sorted;
		this.exportMode = sizeMode;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The view width leaves 14 dp per side less the margin: at 1080 px and density 2, 1080 - 2
		// * (28 - 10) = 1044. The height keeps the screen ratio and is multiplied in long so the
		// product cannot overflow: 1044 * 2340 / 1080 = 2262.
		viewWidth = (int) (metrics.widthPixels - (14 * AppSettings.density - margin) * 2);
		viewHeight = (int) ((long) viewWidth * metrics.heightPixels / metrics.widthPixels);
		new TaskProgressDialog<Object>(
				activity,
				R.string.prompt_processing, -1, new ExportCallback(this,
						asMail, withText, asImage, activity,
						noteStore, paths, sorted, sizeMode)).show();
	}

	/**
	 * Resets the gathered state and renders only the first note that resolves, loads and is not
	 * encoded; later paths are never looked at. A pageScale of 0 asks for a picture.
	 */
	@Override
	public ExportResult startExport(
			boolean asMail, boolean withText,
			boolean margin, int layoutScale, int pageScale, String ranges,
			boolean paperMode, boolean topMargin, boolean leftMargin,
			int width, int height) {
		filePaths.clear();
		attachments.clear();
		hasImage = false;
		bodyText = null;
		subject.setLength(0);
		noteIds.clear();
		imageWidth = width;
		imageHeight = height;
		int maxWidth = 0;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// A positive exportMode sets a minimum width of the shorter screen side less 28 dp, e.g.
		// 1080 - 56 = 1024 at density 2.
		if (exportMode > 0) {
			maxWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) -  
					(14 * AppSettings.density) * 2);
		}
		for (String path : this.paths) {
			NoteEntry entry;
			if (noteStore == null) {
				entry = NoteRegistry.findEntry(path, null, false);
			} else {
				entry = noteStore.getEntry(path);
			}
			if (entry == null) {
				continue;
			}
			NoteDocument nd = NoteDocument.loadNote(entry, -1, false);
			if (nd == null || nd.encoded) {
				continue;
			}
			if (nd.text != null) {
				// Empty text becomes null, so renderNote treats the note as drawing only.
				SpanUtils.normalizeSpans((SpannableStringBuilder) nd.text);
				if (nd.text.length() == 0) {
					nd.text = null;
				}
			}
			renderNote(activity, nd, entry, this.paths.length == 1, withText, 
					asMail, pageScale == 0, imageWidth, imageHeight, maxWidth);
			break;
		}
		ExportResult result;
		// Null tells ExportCallback to fall back to the share export; with several paths the
		// height is reported as 0.
		if (filePaths.size() == 0) {
			result = null;
		} else {
			if (paths.length > 1) {
				imageHeight = 0;
			}
			result = new ExportResult(filePaths.get(0), imageWidth, imageHeight);
		}
		return result;
	}

	/**
	 * Restarts as a share export in a fresh instance, taking withText and asMail from the saved
	 * export options and carrying the last image size.
	 */
	@Override
	public void showOptions() {
		new FileLocator().exportWithProgress(activity,
				noteStore,
				paths, 
				AppSettings.getInstance(activity).exportOptionA, 
				AppSettings.getInstance(activity).exportOptionB, 
				asImage, 
				sorted,
				exportMode,
				imageWidth, imageHeight);
	}

	/**
	 * Sets up the same view size and minimum width as above and runs ShareCallback; the progress
	 * bar counts notes only when there are several.
	 */
	public void exportWithProgress(Activity activity, NotebookManager noteStore,
			String[] paths, boolean withText, boolean asMail, boolean asImage, boolean sorted, int exportMode,
			int width, int height) {
		this.exportMode = exportMode;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		viewWidth = (int) (metrics.widthPixels - (14 * AppSettings.density - margin) * 2);
		viewHeight = (int) ((long) viewWidth * metrics.heightPixels / metrics.widthPixels);
		int maxWidth = 0;
		if (exportMode > 0) {
			maxWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) -  
					(14 * AppSettings.density) * 2);
		}
		// The dialog is created without a task because ShareCallback needs it to report progress;
		// the task is set afterwards.
		TaskProgressDialog<Object> dlg = new TaskProgressDialog<Object>(
				activity,
				R.string.prompt_processing,
				paths.length > 1 ? paths.length : -1, null);
		Task callback = new ShareCallback(this, paths,
				noteStore, 
				dlg, sorted, activity, withText, asMail, asImage, width, height, maxWidth, exportMode);
		dlg.setTask(callback);
		dlg.show();
	}
}
