/*
 * In the FiiNote editor, exports the open note through PageExporter.exportAll with the saved size
 * and two flags derived from settings; in BrowserActivity, runs menu action 1. The activity comes
 * from the ImportMenuCallback that created it.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.export.PageExporter;
import com.selrara.fiinote.editor.FiiNote;

final class ImportFileRunnable
        implements Runnable
{
    final ImportMenuCallback menu;

    ImportFileRunnable(ImportMenuCallback callback)
    {
        this.menu = callback;
    }

    @Override
    public final void run()
    {
        if ((this.menu.activity instanceof FiiNote))
        {
            // No open note means nothing is exported.
            if (AppSettings.currentNote != null) {
                // The first flag is the inverse of exportTransparent; the second is true only when
                // exportBackground is 0, so exportTransparent false and exportBackground 1 give
                // true, false.
                new PageExporter().exportAll(this.menu.activity, NoteRegistry.storeOf(AppSettings.currentFolder), new String[]{AppSettings.currentNote.noteName}, AppSettings.getInstance(this.menu.activity).exportWidth, AppSettings.getInstance(this.menu.activity).exportHeight, !AppSettings.getInstance(this.menu.activity).exportTransparent, AppSettings.getInstance(this.menu.activity).exportBackground != 0 ? false : true, false);
            }
        }
        else if ((this.menu.activity instanceof BrowserActivity))
            ((BrowserActivity) this.menu.activity).runMenuAction(1);
    }
}
