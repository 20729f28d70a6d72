/*
 * Renders one or more notes to image files on a progress dialog, then reports the outcome on the
 * UI side. run() resolves each path to a note entry, loads and tidies its text, and hands every
 * page to the shared PageExporter. The exporter collects output paths, URIs and titles in its own
 * lists, and onResult() reads those lists to open the single temp image or to announce the saved
 * files. With more than one path, the target file is treated as a directory and each note gets its
 * own image inside it.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.ExportNameDialog;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Arrays;

final class ExportPagesTask implements Task {
    /**
     * All options are fixed at construction; width and height are the preview size later passed to
     * exportPage, where either one being 0 means no fixed preview size.
     */
    ExportPagesTask(PageExporter exporter1, String[] paths1, File targetFile1, NotebookManager metaService1, TaskProgressDialog cb1, boolean skipEmpty2, boolean jpg2, Activity context2, boolean showBorders2, boolean showHeaders2, boolean overrideJpg2, int previewWidth2, int previewHeight2, String targetDirPath3, boolean saveToPictures) {
        this.exporter = exporter1;
        this.paths = paths1;
        this.file = targetFile1;
        this.metaService = metaService1;
        this.cb = cb1;
        this.skipEmpty = skipEmpty2;
        this.jpg = jpg2;
        this.context = context2;
        this.showBorders = showBorders2;
        this.showHeaders = showHeaders2;
        this.overrideJpg = overrideJpg2;
        this.width = previewWidth2;
        this.height = previewHeight2;
        this.targetDirPath = targetDirPath3;
        this.saveToPictures = saveToPictures;
    }

    final PageExporter exporter;
    final String[] paths;
    final File file;
    final NotebookManager metaService;
    /**
     * cb is the same dialog that runs this task; it is advanced only when several paths are
     * exported.
     */
    final TaskProgressDialog cb;
    final boolean skipEmpty;
    final boolean jpg;
    final Activity context;
    final boolean showBorders;
    final boolean showHeaders;
    final boolean overrideJpg;
    final int width;
    final int height;
    final String targetDirPath;
    final boolean saveToPictures;

    @Override
    public final Object run() {
        // 如果有多个笔记，file就是保存的目录
        if (paths.length > 1) {
            // Clears whatever is at file and recreates it as a directory to hold one image per
            // note.
            CommonUtils.deleteFileTree(file);
            file.mkdirs();
        }
        // The array is sized for every path; count tracks how many entries were actually found,
        // and only the first count slots are sorted and exported.
        NoteEntry[] meta0 = new NoteEntry[paths.length];
        int count = 0;
        for (String path : paths) {
            NoteEntry meta;
            if (metaService == null) {
                meta = NoteRegistry.findNoteWithFallback(path, null, false);
            } else {
                meta = metaService.getPage(path);
            }
            if (meta == null) {
                if (paths.length > 1) {// 导出多个笔记时忽略出错的笔记
                    // Each path advances the bar once: here when its entry is missing, or in the
                    // export loop otherwise, so with 5 paths and 1 missing the bar still reaches
                    // 5, the maximum set in exportPages.
                    cb.incrementProgressBy(1);
                }
                continue;
            }
            meta0[count++] = meta;
        }
        if (skipEmpty) {
            // With skipEmpty set, found entries are ordered by NoteEntry.byTime before export;
            // otherwise they keep the order of paths.
            Arrays.sort(meta0, 0, count, NoteEntry.byTime);
        }
        for (int i = 0; i < count; i++) {
            if (paths.length > 1) {
                cb.incrementProgressBy(1);
            }
            NoteEntry meta = meta0[i];
            NoteDocument doc = NoteDocument.loadNote(meta, -1, false);
            // Notes that fail to load or are encoded are skipped without stopping the batch.
            if (doc == null || doc.encoded)
                continue;
            if (doc.text != null) {
                SpanUtils.normalizeSpans((SpannableStringBuilder) doc.text);
                // After span normalisation an empty text is set to null, so exportPage treats the
                // page as having no text.
                if (doc.text.length() == 0) {
                    doc.text = null;
                }
            }
            // Several notes: a name built from the note's display name inside the directory, with
            // the extension chosen by jpg. One note: the file chosen in exportPages is used as is.
            File targetFile = paths.length > 1 ? CommonUtils.getUniqueFile(file.getAbsolutePath(), CommonUtils.sanitizeFileName(meta.displayName(true)), jpg ? ".jpg" : ".png") : file;
            if (!exporter.exportPage(context, doc, targetFile, showBorders, showHeaders, jpg, overrideJpg, width, height, false)) {
                // A false from exportPage ends the whole batch, and onResult then shows the
                // out-of-memory message.
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onResult(Object result) {
        // run() returns a Boolean; a null result is handled the same as false.
        Boolean success = (Boolean) result;
        if (success == null || success == false) {
            Toast.makeText(context, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
        } else if (!this.exporter.outputPaths.isEmpty()) {
            // Only the first recorded image is opened, through the editor state of the activity,
            // so context must be a FiiNote on this path.
            if (targetDirPath == null) {// 输出到暂存目录
                ((FiiNote) context).editState.startFileTaskDefault(new File(this.exporter.outputPaths.get(0)), -1, 0, 71, null, false, false);
            } else {
                for (String path2 : this.exporter.outputPaths) {
                    // Each written file is announced to the media scanner so that galleries can
                    // list it.
                    context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(new File(path2))));
                }
                if (saveToPictures) {
                    Toast.makeText(context, R.string.saved, Toast.LENGTH_LONG).show();
                } else {
                    // More than one URI is offered with a generic MIME type; the names are the
                    // page titles joined by ';'.
                    new ExportNameDialog(context, file, this.exporter.outputUris.size() > 1 ? "application/octet-stream" : (jpg ? "image/jpeg" : "image/png"), this.exporter.outputNames.toString(), this.exporter.outputUris).show();
                }
            }
        } else {
            Toast.makeText(context, R.string.empty_page, Toast.LENGTH_LONG).show();
        }
    }
}
