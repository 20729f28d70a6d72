/*
 * Posted to the UI thread after a background sync. It shows the partial-sync warning when partial
 * is set, otherwise a short synchronized message, and does nothing when no editor is registered.
 */
package com.selrara.fiinote.net;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class SyncResultNotifier implements Runnable {
    final boolean partial;
    final SyncThread syncThread;

    SyncResultNotifier(SyncThread syncThread, boolean z) {
        this.syncThread = syncThread;
        this.partial = z;
    }

    @Override
    public final void run() {
        FiiNote note = SyncThread.note;
        if (note != null) {
            if (this.partial) {
                DialogUtils.showPartSyncWarning(note);
                return;
            }
            note.showMessage(note.getString(R.string.prompt_synchronized), 0);
        }
    }
}
