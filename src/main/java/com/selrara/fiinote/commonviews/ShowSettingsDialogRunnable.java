/*
 * Shows a UrlDialog built on the host activity as a FiiNote, only while a note is open.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;

final class ShowSettingsDialogRunnable implements Runnable
{
    final ShareMenuCallback host;

    ShowSettingsDialogRunnable(ShareMenuCallback callback) {
        super();
        host = callback;
    }

    @Override
    public final void run() {
        if (AppSettings.currentNote != null) {
            // The host is cast to FiiNote to build the dialog.
            new UrlDialog((FiiNote)host.activity, null).show();
        }
    }
}
