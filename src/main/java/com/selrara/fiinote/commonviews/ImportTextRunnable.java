/*
 * In the FiiNote editor, exports the open note's pages through PdfExporter with the saved format,
 * background, size, compact and paper-size settings; in BrowserActivity, runs menu action 5. The
 * activity is taken from the ImportMenuCallback that created this runnable.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.editor.FiiNote;

final class ImportTextRunnable
        implements Runnable
{
    final ImportMenuCallback menu;

    ImportTextRunnable(ImportMenuCallback callback)
    {
        this.menu = callback;
    }

    @Override
    public final void run()
    {
        if ((this.menu.activity instanceof FiiNote))
        {
            // Nothing happens without an open note.
            if (AppSettings.currentNote != null) {
                // Same call as ExportOptionRunnable except the first boolean is false here;
                // exportCompact is inverted, so a compact setting of true passes false.
                new PdfExporter().exportPages(this.menu.activity, NoteRegistry.storeOf(AppSettings.currentFolder), new String[]{AppSettings.currentNote.noteName}, AppSettings.getInstance(this.menu.activity).exportFormat, AppSettings.getInstance(this.menu.activity).exportBackground, AppSettings.getInstance(this.menu.activity).exportWidth, AppSettings.getInstance(this.menu.activity).exportHeight, false, false, !AppSettings.getInstance(this.menu.activity).exportCompact, AppSettings.getInstance(this.menu.activity).exportPaperSize);
            }
        }
        else if ((this.menu.activity instanceof BrowserActivity))
            ((BrowserActivity) this.menu.activity).runMenuAction(5);
    }
}
