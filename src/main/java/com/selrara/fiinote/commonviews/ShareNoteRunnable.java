/*
 * Shares the open note through FileLocator.exportNotes in the FiiNote editor, or runs menu action
 * 4 in BrowserActivity once pages are checked. The editor path passes the saved export width,
 * height and background.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.export.FileLocator;
import com.selrara.fiinote.editor.FiiNote;

final class ShareNoteRunnable implements Runnable
{
    final ShareMenuCallback host;

    ShareNoteRunnable(ShareMenuCallback callback) {
        super();
        host = callback;
    }

    @Override
    public final void run() {
        if (host.activity instanceof FiiNote) {
            // No open note means nothing is shared.
            if (AppSettings.currentNote != null) {
                // The background flag is true only when exportBackground is 0.
                new FileLocator().exportNotes(host.activity, NoteRegistry.storeOf(AppSettings.currentFolder), new String[]{AppSettings.currentNote.noteName}, AppSettings.getInstance(host.activity).exportWidth, AppSettings.getInstance(host.activity).exportHeight, AppSettings.getInstance(host.activity).exportBackground != 0 ? false : true, false);
            }
        }
        else if ((host.activity instanceof BrowserActivity) && ((BrowserActivity)host.activity).pageAdapter.getCheckedIds().length > 0) {
            ((BrowserActivity)host.activity).runMenuAction(4);
        }
    }
}
