/*
 * In the FiiNote editor, starts a NoteExporter preview of the open note; in BrowserActivity, runs
 * menu action 3 instead. It reaches the activity through the ImportMenuCallback that created it.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.editor.FiiNote;

final class ImportAttachmentRunnable
        implements Runnable
{
    final ImportMenuCallback menu;

    ImportAttachmentRunnable(ImportMenuCallback callback)
    {
        this.menu = callback;
    }

    @Override
    public final void run()
    {
        if ((this.menu.activity instanceof FiiNote))
        {
            // Skipped when no note is open; the note goes in as a single-name array within its
            // current folder's store.
            if (AppSettings.currentNote != null)
                new NoteExporter().startPreview(this.menu.activity, NoteRegistry.storeOf(AppSettings.currentFolder), new String[]{AppSettings.currentNote.noteName});
        } else if ((this.menu.activity instanceof BrowserActivity))
            ((BrowserActivity) this.menu.activity).runMenuAction(3);
    }
}
