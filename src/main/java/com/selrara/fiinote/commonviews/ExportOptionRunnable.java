/*
 * Runs one menu action in either host. In the FiiNote editor it exports the open note's pages
 * through PdfExporter using the saved format, background, size, compact and paper-size settings.
 * In BrowserActivity it delegates to runMenuAction(6). Any other activity type gets nothing.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.editor.FiiNote;

final class ExportOptionRunnable implements Runnable
{
    final Activity activity;

    ExportOptionRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if ((this.activity instanceof FiiNote))
        {
            // The first boolean is true here, where ImportTextRunnable passes false to the same
            // call; exportCompact is inverted before it is passed.
            if (AppSettings.currentNote != null)
                new PdfExporter().exportPages(this.activity, NoteRegistry.storeOf(AppSettings.currentFolder), new String[]{AppSettings.currentNote.noteName}, AppSettings.getInstance(this.activity).exportFormat, AppSettings.getInstance(this.activity).exportBackground, AppSettings.getInstance(this.activity).exportWidth, AppSettings.getInstance(this.activity).exportHeight, true, false, !AppSettings.getInstance(this.activity).exportCompact, AppSettings.getInstance(this.activity).exportPaperSize);
        }
        else if ((this.activity instanceof BrowserActivity))
            ((BrowserActivity) this.activity).runMenuAction(6);
    }
}
