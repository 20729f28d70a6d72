/*
 * Builds a single preview image in the background and then opens it: run() asks the exporter to
 * render the first usable note, and onResult() shows a PreviewDialog over the returned image, or a
 * message when nothing was rendered.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class ExportTaskCallback implements Task {
    ExportTaskCallback(PageExporter exporter1, boolean showHeaders, boolean showBorders, boolean useJpeg, boolean rawPixels, Activity activity, boolean saveToPictures) {
        this.exporter = exporter1;
        this.showHeaders = showHeaders;
        this.showBorders = showBorders;
        this.useJpeg = useJpeg;
        this.rawPixels = rawPixels;
        this.activity = activity;
        this.saveToPictures = saveToPictures;
    }

    final PageExporter exporter;
    final boolean showHeaders;
    final boolean showBorders;
    final boolean useJpeg;
    final boolean rawPixels;
    final Activity activity;
    final boolean saveToPictures;

    @Override
    public final Object run() {
        // rawPixels maps to dpi 0, which startExport turns into raw-pixel sizing, while dpi 1
        // sizes in dp; preview width and height of 0 let exportPage derive the size itself.
        return exporter.startExport(showHeaders, showBorders, useJpeg, 0, rawPixels ? 0 : 1, null, false, true, false, 0, 0);
    }

    @Override
    public final void onResult(Object result2) {
        ExportResult result = (ExportResult) result2;
        if (result == null) {
            Toast.makeText(activity, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
        } else {
            // The dialog reads the exporter's stored preview size rather than the result's fields;
            // startExport keeps them equal, with height 0 when several notes were chosen.
            new PreviewDialog(activity, result.path, exporter, saveToPictures ? 9 : 1, 3, exporter.previewWidth, exporter.previewHeight).show13();
        }
    }
}
