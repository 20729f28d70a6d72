/*
 * Exports the open note through FileLocator.exportAs with its store, a one-element name array and
 * the saved export size and background.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.export.FileLocator;

final class ExportPdfRunnable implements Runnable
{
    final ShareMenuCallback host;

    ExportPdfRunnable(ShareMenuCallback callback) {
        super();
        host = callback;
    }

    @Override
    public final void run() {
        // No note open means no export.
        if (AppSettings.currentNote != null) {
            // exportBackground 0 turns into a true flag and any other value into false; the final
            // 7 is this runnable's distinct argument.
            new FileLocator().exportAs(host.activity, NoteRegistry.storeOf(AppSettings.currentFolder), new String[]{AppSettings.currentNote.noteName}, AppSettings.getInstance(host.activity).exportWidth, AppSettings.getInstance(host.activity).exportHeight, AppSettings.getInstance(host.activity).exportBackground != 0 ? false : true, false, 7);
        }
    }
}
