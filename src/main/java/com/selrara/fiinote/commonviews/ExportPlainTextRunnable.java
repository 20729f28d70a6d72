package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.export.NoteExporter;

final class ExportPlainTextRunnable implements Runnable
{
    final ShareMenuCallback host;

    ExportPlainTextRunnable(ShareMenuCallback callback) {
        super();
        host = callback;
    }

    @Override
    public final void run() {
        // The editor previews the open note's text, which is then saved as a text file; it does
        // nothing without an open note. The browser runs its text export (menu action 3).
        if (host.activity instanceof FiiNote) {
            if (AppSettings.currentNote != null)
                new NoteExporter().startPreview(host.activity, NoteRegistry.storeOf(AppSettings.currentFolder), new String[]{AppSettings.currentNote.noteName});
        } else if (host.activity instanceof BrowserActivity)
            ((BrowserActivity) host.activity).runMenuAction(3);
    }
}
