/*
 * Converts a page range of a PDF into JPEG files, then imports them into a notebook. run() renders
 * pages firstPage through lastPage, using the platform PdfRenderer on API 21 and up and PDFBox
 * below. Each page goes to outputDir, named with the base file name plus a 1-based page number.
 * Every written path is added to host.files and host.progress advances per page, while
 * host.cancelled is checked before each page. onResult() then picks the target notebook store from
 * the host activity's type and hands the collected files to ImageImporter.
 */
package com.selrara.fiinote.dlg;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.apache.pdfbox.pdmodel.PDDocument;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dialogs.ImageImporter;
import com.selrara.fiinote.dialogs.ImportResultDisplayer;

import java.io.File;

final class ImageConvertTask implements Task<Boolean> {
    /**
     * Last 0-based page index to convert, inclusive; -1 means convert through the last page.
     */
    final int lastPage;
    /**
     * Minimum pixel length for a page's shorter side; the render scale is raised so that side
     * reaches it.
     */
    final int targetSize;
    final PdfExportDialog host;
    final String outputDir;
    final String sourcePath;
    /**
     * 0-based index of the first page to convert.
     */
    final int firstPage;

    ImageConvertTask(final PdfExportDialog host, final String sourcePath, final int firstPage, final int lastPage, final int targetSize, final String outputDir) {
        this.host = host;
        this.sourcePath = sourcePath;
        this.firstPage = firstPage;
        this.lastPage = lastPage;
        this.targetSize = targetSize;
        this.outputDir = outputDir;
    }

    /**
     * Returns false when the document cannot be opened, and on the PDFBox path also when any page
     * fails. On the PdfRenderer path, a failing page is logged and skipped. If firstPage is at or
     * past the page count, nothing is rendered and true is returned with no files.
     */
    private Boolean convertPages() {
        android.graphics.pdf.PdfRenderer pdfRenderer = null;
        boolean success = true;
        PDDocument pdfDocument = null;

        Log.d("FreeNote", "convert begin");
        final File pdfFile = new File(this.sourcePath);
        String baseName = pdfFile.getName();
        // Strips only the last extension, so report.pdf yields report and output names like
        // report_1.jpg; a name without a dot is kept whole.
        final int dotIndex = baseName.lastIndexOf('.');

        if (dotIndex != -1) {
            baseName = baseName.substring(0, dotIndex);
        }

        // PdfRenderer exists from API 21; older devices fall back to the PDFBox reader below.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            ParcelFileDescriptor fileDescriptor = null;

            try {
                fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                pdfRenderer = new PdfRenderer(fileDescriptor);
                final int pageCount = pdfRenderer.getPageCount();

                // Progress max is the number of pages the loop will visit. With 10 pages and
                // firstPage 2, lastPage -1 gives 8 and lastPage 4 gives 3 (pages 2, 3, 4).
                if (this.firstPage < pageCount) {
                    int progressMax;
                    if (this.lastPage == -1 || this.lastPage >= pageCount) {
                        progressMax = pageCount - this.firstPage;
                    } else {
                        progressMax = this.lastPage - this.firstPage + 1;
                    }
                    this.host.progress.setMax(progressMax);
                }

                // The loop stops at the document end, after lastPage, or once the host is
                // cancelled; cancellation only takes effect between pages.
                for (int pageIndex = this.firstPage; pageIndex < pageCount && !this.host.cancelled; pageIndex++) {
                    if (this.lastPage != -1 && pageIndex > this.lastPage) {
                        break;
                    }
                    PdfRenderer.Page page = null;
                    Bitmap bitmap = null;

                    try {
                        page = pdfRenderer.openPage(pageIndex);
                        final float pageMinDim = Math.min(page.getWidth(), page.getHeight());
                        // A zero size would divide by zero in the scale below, so such a page is
                        // dropped through the per-page catch.
                        if (pageMinDim <= 0) {
                            throw new Exception();
                        }

                        // Scale is the larger of the paper-setting factor and the factor that
                        // brings the shorter side up to targetSize. For example, a 612 x 792 page
                        // with targetSize 1200 gives 1200/612 ≈ 1.96, about 1200 x 1552 pixels, if
                        // the paper factor is smaller.
                        float ratio = Math.max(AppSettings.paperWidthMm / 72f, (float) this.targetSize / pageMinDim);
                        int bitmapWidth;
                        int bitmapHeight;

                        // Shrink the scale until the bitmap fits in memory.
                        while (true) {
                            try {
                                bitmapWidth = (int) (page.getWidth() * ratio);
                                bitmapHeight = (int) (page.getHeight() * ratio);

                                // A page that would be under 5 pixels on either side produces no
                                // file, though progress still advances for it.
                                if (bitmapWidth >= 5 && bitmapHeight >= 5) {
                                    bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
                                } else {
                                    bitmap = null;
                                }
                                break;
                            } catch (OutOfMemoryError outOfMemory) {
                                // Each OutOfMemoryError retries at 80% of the previous scale, so
                                // 1.96 becomes about 1.57, then 1.25. The loop ends once
                                // allocation succeeds or a side drops below 5 pixels.
                                ratio *= 0.8f;
                            }
                        }

                        if (bitmap != null) {
                            // The page is drawn over the bitmap's existing pixels, so filling it
                            // with white first gives areas without a background a white one rather
                            // than transparent pixels.
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, 1);
                            final File outputFile = new File(this.outputDir, baseName + "_" + (pageIndex + 1) + ".jpg");
                            BitmapCache.saveBitmap(bitmap, outputFile, null);
                            this.host.files.add(outputFile.getAbsolutePath());
                            // Nulling the reference after recycling keeps the finally block from
                            // recycling the same bitmap a second time.
                            bitmap.recycle();
                            bitmap = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        if (page != null) {
                            try {
                                page.close();
                            } catch (Exception e) {
                            }
                        }

                        // Frees a bitmap left allocated when rendering or saving threw.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }

                    this.host.progress.incrementProgressBy(1);
                    Log.d("FreeNote", "convert..." + pageIndex);
                }

                Log.d("FreeNote", "convert end");
            } catch (Exception e) {
                success = false;
            } finally {
                // The descriptor and the renderer are both closed however the conversion ended;
                // errors while closing are ignored.
                if (fileDescriptor != null) {
                    try {
                        fileDescriptor.close();
                    } catch (Exception e) {
                    }
                }

                if (pdfRenderer != null) {
                    try {
                        pdfRenderer.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // One Paint is reused for every page passed to ThumbnailCache.
            final Paint paint = new Paint();

            try {
                pdfDocument = PDDocument.load(pdfFile);
                final int pageCount = pdfDocument.getNumberOfPages();

                if (this.firstPage < pageCount) {
                    int progressMax;
                    if (this.lastPage == -1 || this.lastPage >= pageCount) {
                        progressMax = pageCount - this.firstPage;
                    } else {
                        progressMax = this.lastPage - this.firstPage + 1;
                    }
                    this.host.progress.setMax(progressMax);
                }

                for (int pageIndex = this.firstPage; pageIndex < pageCount && !this.host.cancelled; pageIndex++) {
                    if (this.lastPage != -1 && pageIndex > this.lastPage) {
                        break;
                    }

                    final File outputFile = new File(this.outputDir, baseName + "_" + (pageIndex + 1) + ".jpg");
                    // Uses the same targetSize and paper factor as the PdfRenderer path, and the
                    // same output naming.
                    ThumbnailCache.renderPdfPage(pdfDocument, pageIndex, this.targetSize, outputFile, paint, Config.ARGB_8888,
                            AppSettings.paperWidthMm / 72f);
                    this.host.files.add(outputFile.getAbsolutePath());
                    this.host.progress.incrementProgressBy(1);
                    Log.d("FreeNote", "convert..." + pageIndex);
                }

                Log.d("FreeNote", "convert end");
            } catch (Throwable e) {
                success = false;
            } finally {
                if (pdfDocument != null) {
                    try {
                        pdfDocument.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return success;
    }

    @Override
    public final Boolean run() {
        return convertPages();
    }

    @Override
    public final void onResult(final Boolean result) {
        // A cancelled conversion imports nothing; only a ShareIn host is closed, and other
        // activities stay open.
        if (this.host.cancelled) {
            if (this.host.activity instanceof ShareIn) {
                this.host.activity.finish();
            }
        } else if (result == null || !result) {
            ImportResultDisplayer.showConvertFailure(this.host.activity);
        } else {
            // The destination store depends on the host: a BrowserActivity's current notebook
            // path, the export path for FiiNote, or the notes store for ShareIn. Any other
            // activity type gets no import. In each case the category key is built from the source
            // PDF path.
            if (this.host.activity instanceof BrowserActivity) {
                final NotebookManager notebookHelper = NoteRegistry.storeOf(((BrowserActivity) this.host.activity).notebookPath);
                final String category = NoteRegistry.buildCategoryKey(this.host.activity, notebookHelper, this.sourcePath);
                final String[] files = this.host.files.toArray(new String[0]);

                if (files.length > 0) {
                    ImageImporter.importImages(this.host.activity, files, notebookHelper, category, false);
                }
            } else if (this.host.activity instanceof FiiNote) {
                final NotebookManager notebookHelper = NoteRegistry.storeOf(AppSettings.exportPath);
                final String category = NoteRegistry.buildCategoryKey(this.host.activity, notebookHelper, this.sourcePath);
                final String[] files = this.host.files.toArray(new String[0]);

                if (files.length > 0) {
                    ImageImporter.importImages(this.host.activity, files, notebookHelper, category, false);
                }
            } else if (this.host.activity instanceof ShareIn) {
                final NotebookManager notebookHelper = NoteRegistry.getNotesStore();
                final String category = NoteRegistry.buildCategoryKey(this.host.activity, notebookHelper, this.sourcePath);
                final String[] files = this.host.files.toArray(new String[0]);

                if (files.length > 0) {
                    ImageImporter.importImages(this.host.activity, files, notebookHelper, category, false);
                } else {
                    this.host.activity.finish();
                }
            }
        }
    }
}
