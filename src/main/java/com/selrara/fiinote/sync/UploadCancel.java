package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.NoteSnapshot;
import com.selrara.fiinote.storage.notes.SyncState;

/**
 * Cancellation callback for {@link SyncResult#sync}. Cancels when the caller's checker says so,
 * the session has been superseded, or local state has diverged from the snapshot.
 */
public final class UploadCancel implements SyncCheck {
    final SyncCheck delegate;
    final String sessionKey;
    final NotebookManager store;
    final NoteSnapshot note;

    public UploadCancel(SyncCheck cancel, String token, NotebookManager store, NoteSnapshot snapshot) {
        this.delegate = cancel;
        this.sessionKey = token;
        this.store = store;
        this.note = snapshot;
    }

    @Override
    public final boolean isBlocked() {
        if (delegate == null || !delegate.isBlocked()) {
            SyncState state = SyncState.getInstance();
            if (state != null) {
                synchronized (state.lock) {
                    return sessionKey != state.token || state.expiryToken == null
                            || SyncManager.isLocallyChanged(store, note);
                }
            }
        }
        return true;
    }
}
