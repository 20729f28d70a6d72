/*
 * Decides whether a pending note sync should be held back. isBlocked returns false only when no
 * delegate blocks, the shared SyncState still holds the same token with a non-null expiryToken,
 * and the notebook page named by the snapshot still carries the snapshot's created time. It takes
 * SyncState's lock first and NoteRegistry's lock inside it.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.storage.notes.NoteSnapshot;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.SyncCheck;

final class SyncGuardA implements SyncCheck {
   final SyncCheck delegate;
   final String userKey;
   final NotebookManager entryStore;
   final NoteSnapshot job;

   SyncGuardA(SyncCheck delegate, String userKey, NotebookManager entryStore, NoteSnapshot job) {
      this.delegate = delegate;
      this.userKey = userKey;
      this.entryStore = entryStore;
      this.job = job;
   }

   @Override
   public final boolean isBlocked() {
      // Starts blocked, so any check below that fails leaves the result true.
      boolean blocked = true;
      // A null delegate counts as not blocking.
      if (this.delegate == null || !this.delegate.isBlocked()) {
         SyncState state = SyncState.getInstance();
         if (state != null) {
            synchronized(state.lock) {
               // same login session and the page still has the snapshot's version
               if (this.userKey == state.token && state.expiryToken != null) {
                  synchronized(NoteRegistry.lock) {
                     NoteEntry note = this.entryStore.getPage(this.job.title);
                     if (note != null && note.syncTime == this.job.created) {
                        blocked = false;
                     }
                  }
               }
            }
         }
      }

      return blocked;
   }
}
