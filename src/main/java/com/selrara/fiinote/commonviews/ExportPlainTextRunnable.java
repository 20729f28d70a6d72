/*
 * Exports the open note through FileLocator.exportAs, passing its folder's store, a one-element
 * name array and the saved export width, height and background.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.export.FileLocator;

final class ExportPlainTextRunnable implements Runnable
{
    final ShareMenuCallback host;

    ExportPlainTextRunnable(ShareMenuCallback callback) {
        super();
        host = callback;
    }

    @Override
    public final void run() {
        // Returns without action when no note is open.
        if (AppSettings.currentNote != null) {
            // The flag is true only when exportBackground is 0, so 3 gives false; the last
            // argument 4 differs from the siblings' 5 to 8.
            new FileLocator().exportAs(host.activity, NoteRegistry.storeOf(AppSettings.currentFolder), new String[]{AppSettings.currentNote.noteName}, AppSettings.getInstance(host.activity).exportWidth, AppSettings.getInstance(host.activity).exportHeight, AppSettings.getInstance(host.activity).exportBackground != 0 ? false : true, false, 4);
        }
    }
}
