/*
 * Renders note pages to PNG or JPEG bitmaps and drives the two export flows built on that.
 * exportAll stores the notebook and note paths and runs ExportTaskCallback, whose startExport
 * renders the first usable note as a preview into a temp folder. showOptions then either exports
 * the notes to the public Pictures folder through exportPages or opens a path dialog. exportPages
 * picks the target file and runs ExportPagesTask, which calls exportPage once per note. exportPage
 * sizes the canvas from the text layout, the stroke bounds, the screen-derived size and the
 * jpgMode setting, then records each written file in the shared output lists.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.editor.stroke.ThumbnailBitmap;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;

public final class PageExporter implements ExportHost {
    private Activity activity;
    /**
     * Notebook used to resolve note paths; when null, paths go through the NoteRegistry fallback
     * lookup.
     */
    private NotebookManager doc1;
    private String[] notes;
    /**
     * Screen-derived page size in pixels, set by exportAll or exportPages, used by exportPage as
     * the default width and as the jpgMode 1 height cap.
     */
    private int width, height;
    /**
     * Margin in pixels around the drawn page, used both in sizing and by PageRenderer.
     */
    private final float padding = 5f * AppSettings.density;

    public final void exportAll(Activity context, NotebookManager notebook, String[] notes, boolean showBorders, boolean showHeaders, boolean jpg, boolean overrideJpg, boolean saveToPictures) {
        this.saveToPictures = saveToPictures;
        activity = context;
        this.doc1 = notebook;
        this.notes = notes;
        // 初始化宽高
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen width less a 14dp inset minus padding on each side: at density 2 and 1080 px,
        // padding is 10 and the inset is 28, so width = 1080 - (28 - 10) * 2 = 1044.
        width = (int) (metrics.widthPixels - ((int) (14 * AppSettings.density) - padding) * 2);
        // Height keeps the screen's aspect ratio; the long cast keeps width * heightPixels from
        // overflowing int, e.g. 1044 * 2340 / 1080 = 2262.
        height = (int) ((long) width * metrics.heightPixels / metrics.widthPixels);
        // overrideJpg is passed as rawPixels, so it selects raw-pixel rather than dp sizing of the
        // preview.
        TaskProgressDialog cb = new TaskProgressDialog(context, R.string.prompt_processing, -1, new ExportTaskCallback(this, showHeaders, showBorders, jpg, overrideJpg, context, saveToPictures));
        cb.show();
    }

    /**
     * Remembered from the last export call; showOptions uses it to choose between saving to
     * Pictures and asking for a path.
     */
    private boolean saveToPictures;

    public final void exportPages(Activity context, String targetDirPath, String targetName, NotebookManager metaService, String[] paths, boolean showBorders, boolean showHeaders, boolean jpg, boolean overrideJpg, boolean skipEmpty, int previewWidth, int previewHeight, boolean saveToPictures) {
        this.saveToPictures = saveToPictures;
        final File file;
        // targetDirPath为空时导出到暂存目录
        if (targetDirPath == null) {
            // Temp exports use one fixed clip.jpg name whatever jpg says; with several notes,
            // ExportPagesTask clears this path and makes it a folder.
            file = new File(PathUtils.getTempFile() + "/clip/clip.jpg");
            file.getParentFile().mkdirs();
            CommonUtils.createNoMedia(PathUtils.getTempFile());
        } else {
            // The name is made unique inside the target directory, so existing files are never
            // overwritten. Several notes go to a folder of that name, without an extension.
            file = CommonUtils.getUniqueFile(targetDirPath, CommonUtils.sanitizeFileName(targetName), paths.length > 1 ? "" : jpg ? ".jpg" : ".png");
        }
        // 初始化宽高
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Same screen-derived size as in exportAll, so exportPage has a default width when no
        // preview size is given.
        width = (int) (metrics.widthPixels - ((int) (14 * AppSettings.density) - padding) * 2);
        height = (int) ((long) width * metrics.heightPixels / metrics.widthPixels);

        // A count is given only for several paths, matching the one step per path in
        // ExportPagesTask; a single page passes -1. The task is set after construction because it
        // needs this dialog to report progress.
        TaskProgressDialog cb = new TaskProgressDialog(context, R.string.prompt_processing, paths.length > 1 ? paths.length : -1, null);
        cb.setTask(new ExportPagesTask(this, paths, file, metaService, cb, skipEmpty, jpg, context, showBorders, showHeaders, overrideJpg, previewWidth, previewHeight, targetDirPath, saveToPictures));
        cb.show();
    }

    /**
     * Draws one note to targetFile and appends the written path, URI and title to the output
     * lists. Returns true on every path that does not throw, including a zero-size page that
     * writes nothing, so callers find empty output through outputPaths; bg is passed straight to
     * the renderer.
     */
    final boolean exportPage(Context context, NoteDocument doc, File targetFile, boolean border, boolean title, boolean jpg, boolean overrideJpg, int previewWidth, int previewHeight, boolean bg) {
        StaticLayout layout2 = null;
        ThumbnailBitmap tb = null;
        int tw = 0;
        try {
            float scale = doc.getFontScale(0);// 缩放
            float titleHeightCommon = 29.2f * scale * AppSettings.density;// 页眉高
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.linkColor = AppSettings.getInstance(null).linkColor;
            // Text uses the night foreground colour when isParagraphIndented is true, and black
            // otherwise.
            if (doc.isParagraphIndented())
                textPaint.setColor(AppSettings.getInstance(null).nightForeground);
            else
                textPaint.setColor(Color.BLACK);
            float textSize = 22f * scale * AppSettings.density;// 文字字号
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(doc.getTypeface());

            int width, height;
            int maxTextHeight = 0;

            // Without a preview size, the text is first laid out at the screen-derived width less
            // padding and the scaled top margin; maxTextHeight feeds the height checks below.
            if ((previewWidth == 0 || previewHeight == 0)) {
                if (doc.text != null) {
                    doc.text.setLineHeight(FiiEditableFactory.lineHeight);
                    layout2 = MyStaticLayout.newStaticLayout(doc.text, textPaint, (int) (this.width - this.padding * 2 - doc.getTopMargin() * scale * AppSettings.density), Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[doc.getBulletStyle()], 0, true, doc.rtl);
                    maxTextHeight = layout2.getHeight();
                }
            }
            // With jpgMode 2 or a given preview size, the page is at least the preview size and
            // grows to fit the content.
            if (AppSettings.getInstance(null).jpgMode == 2 || !(previewWidth == 0 || previewHeight == 0)) {
                if (previewWidth == 0 || previewHeight == 0) {
                    previewWidth = this.width;
                    previewHeight = this.height;
                }
                if (doc.text != null) {
                    doc.text.setLineHeight(FiiEditableFactory.lineHeight);
                    layout2 = MyStaticLayout.newStaticLayout(doc.text, textPaint, (int) (previewWidth - this.padding * 2 - doc.getTopMargin() * scale * AppSettings.density), Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[doc.getBulletStyle()], 0, true, doc.rtl);
                    maxTextHeight = layout2.getHeight();
                }
                // Height is the taller of strokes (bottom * scale) and text, plus the header, but
                // never below previewHeight; e.g. bottom 800, scale 1, text 1200 and header 58.4
                // give 1258, and a previewHeight of 2262 keeps 2262.
                height = Math.max((int) ((doc.document.bottom * scale > maxTextHeight ? doc.document.bottom * scale : maxTextHeight) + titleHeightCommon), previewHeight);
                // Content width covers the strokes out to their right edge plus the top margin;
                // the preview width only grows to it, so a preview of 1044 and content of 1300
                // give 1300.
                width = (int) (this.padding * 2 + (doc.document.right + doc.getTopMargin() * AppSettings.density) * scale);
                if (previewWidth < width) {
                    previewWidth = width;
                }
                width = previewWidth;
            } else {
                // With a background set, only text decides the size: no text leaves 0 x 0 so
                // nothing is written, otherwise the page is screen-wide and as tall as the text
                // plus the header.
                if (doc.document.background != null) {
                    if (doc.text == null || doc.text.length() == 0) {
                        width = height = 0;// 没有文字，不导出
                    } else {
                        width = this.width;
                        layout2 = MyStaticLayout.newStaticLayout(doc.text, textPaint, (int) (width - this.padding * 2), Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[doc.getBulletStyle()], 0, true, doc.rtl);
                        maxTextHeight = layout2.getHeight();
                        height = (int) (maxTextHeight + titleHeightCommon);
                    }
                } else if (doc.text == null || doc.text.length() == 0) {
                    // Strokes only: the image is cropped to the stroke bounds plus padding on each
                    // side.
                    width = (int) (this.padding * 2 + (doc.document.right - doc.document.left) * scale);
                    height = (int) (this.padding * 2 + (doc.document.bottom - doc.document.top) * scale);
                } else {
                    // Text and strokes: at least screen-wide, wider if the strokes reach further;
                    // maxTextHeight comes from the first layout at the screen width.
                    width = this.width;
                    int w2 = (int) (this.padding * 2 + (doc.document.right + doc.getTopMargin() * AppSettings.density) * scale);
                    if (width < w2) {
                        width = w2;
                    }
                    height = (int) (titleHeightCommon + (doc.document.bottom * scale > maxTextHeight ? doc.document.bottom * scale : maxTextHeight));
                }
                // jpgMode 1 pads short pages: a height below the screen height is raised to the
                // width but capped at the screen height, e.g. width 1044, height 600 and cap 2262
                // give 1044.
                if (AppSettings.getInstance(null).jpgMode == 1) {
                    if (height < this.height) {
                        if (height < width) {
                            height = width;
                        }
                        if (height > this.height) {
                            height = this.height;
                        }
                    }
                }
            }
            if (overrideJpg) {// 原始像素
                tw = width;
            } else {// 以dp计算
                // In dp mode both sides are divided by density, e.g. 1044 px at density 2 becomes
                // 522.
                tw = (int) (width / AppSettings.density);
                height = (int) (height / AppSettings.density);
            }
            if (tw > 0 && height > 0) {
                // The bitmap may be smaller than requested by sampleSize, so the drawing scale is
                // divided by it, and in dp mode also by density.
                tb = ThumbnailBitmap.createDownscaled(tw, height, !AppSettings.isDeviceRegistered(context));
                float scale2 = 1f / tb.sampleSize;// 有采样时的缩放
                if (!overrideJpg) {// 以dp计算时要换算成原始像素大小
                    scale2 = scale2 / AppSettings.density;
                }
                String result = PageRenderer.renderToFile(context, doc, targetFile, tb, padding, layout2, scale2, titleHeightCommon / 2f, border, title, jpg, bg);
                if (result != null) {
                    // The preview size is stored in full pixels by undoing the sampling.
                    this.previewWidth = tb.getWidth() * tb.sampleSize;
                    this.previewHeight = tb.getHeight() * tb.sampleSize;
                    // Titles are joined with ';', with no separator before the first.
                    if (this.outputNames.length() != 0) {
                        this.outputNames.append(";");
                    }
                    this.outputNames.append(doc.getTitle());
                    this.outputUris.add(CommonUtils.getFileUri(context, new File(result)));
                    this.outputPaths.add(result);
                }
                return true;
            } else {
                return true;
            }
        } finally {
            if (tb != null) {
                // The bitmap is recycled in finally, also when rendering throws.
                tb.getBitmap().recycle();
            }
        }
    }

    /**
     * Results gathered across exportPage calls; startExport clears them, exportPages does not.
     */
    ArrayList<String> outputPaths = new ArrayList<String>();
    ArrayList<android.os.Parcelable> outputUris = new ArrayList<android.os.Parcelable>();
    StringBuilder outputNames = new StringBuilder();
    /**
     * Size of the last rendered image in full pixels, or the size passed to startExport;
     * showOptions saves it.
     */
    int previewWidth, previewHeight;

    /**
     * Renders the first note that loads and is not encoded as a preview file in a freshly cleared
     * temp import folder, and returns its path and size, or null when nothing was written. dpi 0
     * means raw pixels, and a PNG preview is rendered with bg set.
     */
    @Override
    public final ExportResult startExport(boolean showHeader, boolean showBorder, boolean toJpg, int splitStrategy, int dpi, String splitMarker, boolean ignoreBlank, boolean includeBookmark, boolean useSingleAttachmentPage, int singleAttachmentPageWidth, int singleAttachmentPageMaxHeight) {
        // Outputs are reset so that the preview is the only recorded path.
        this.outputPaths.clear();
        this.outputUris.clear();
        this.outputNames.setLength(0);
        this.previewWidth = singleAttachmentPageWidth;
        this.previewHeight = singleAttachmentPageMaxHeight;
        File targetDir = new File(PathUtils.getTempFile(), "import/");
        CommonUtils.deleteFileTree(targetDir);
        targetDir.mkdirs();
        CommonUtils.createNoMedia(PathUtils.getTempFile());
        NoteDocument doc = null;
        // The loop variable shares the notebook field's name, hence this.doc1 for the notebook.
        for (String doc1 : this.notes) {
            NoteEntry entry;
            if (this.doc1 == null) {
                entry = NoteRegistry.findNoteWithFallback(doc1, null, false);
            } else {
                entry = this.doc1.getPage(doc1);
            }
            if (entry != null) {
                doc = NoteDocument.loadNote(entry, -1, false);
                if (doc != null && !doc.encoded) {
                    if (doc.text != null) {
                        SpanUtils.normalizeSpans((SpannableStringBuilder) doc.text);
                        if (doc.text.length() == 0) {
                            doc.text = null;
                        }
                    }
                    this.exportPage(this.activity, doc, new File(targetDir, toJpg ? "preview.jpg" : "preview.png"), showBorder, showHeader, toJpg, dpi == 0, this.previewWidth, this.previewHeight, !toJpg);
                    // The loop stops after the first loadable note even if it yields no image, so
                    // later notes are not tried.
                    break;
                }
            }
        }
        if (this.outputPaths.size() == 0) {
            return null;
        }
        // For several notes the preview height is reported as 0.
        if (this.notes.length > 1) {
            this.previewHeight = 0;
        }
        return new ExportResult(this.outputPaths.get(0), this.previewWidth, this.previewHeight);
    }

    @Override
    public final void showOptions() {
        // The preview size is saved, then reused for the full export.
        AppSettings.setPreviewSize(previewWidth, previewHeight);// 保存预览图尺寸
        if (saveToPictures) {
            android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).mkdirs();
            // Saving to Pictures exports the notes as JPEG into the public Pictures folder, under
            // a name from the current time in milliseconds, with skipEmpty on and raw pixels when
            // paperResolution is 0.
            exportPages(activity, android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getAbsolutePath(), System.currentTimeMillis() + "", doc1, notes, AppSettings.getInstance(null).exportBorders, AppSettings.getInstance(null).exportHeaders, true, AppSettings.getInstance(null).paperResolution == 0, true, previewWidth, previewHeight, true);
        } else {
            // Otherwise a path dialog is opened with the storage paths and the last export
            // directory.
            AttachmentHelper.showPathDialog(activity, 26, null, false, NoteRegistry.getStoragePaths(), AppSettings.getInstance(activity).lastExportDir);
        }
    }
}
