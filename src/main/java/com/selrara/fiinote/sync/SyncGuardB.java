/*
 * Performs the same check as the other guard, written with an early return. isBlocked is true when
 * the delegate blocks or SyncState is missing. It is also true when the token is not the same
 * String object as userKey, when expiryToken is null, or when the page for the snapshot's title is
 * gone or has a different syncTime.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.storage.notes.NoteSnapshot;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.SyncCheck;

final class SyncGuardB implements SyncCheck {
   final SyncCheck delegate;
   final String userKey;
   final NotebookManager entryStore;
   final NoteSnapshot job;

   SyncGuardB(SyncCheck delegate, String userKey, NotebookManager entryStore, NoteSnapshot job) {
      this.delegate = delegate;
      this.userKey = userKey;
      this.entryStore = entryStore;
      this.job = job;
   }

   @Override
   public final boolean isBlocked() {
      boolean blocked = true;
      // A blocking delegate returns at once, so SyncState and the registry are never locked in
      // that case.
      if (this.delegate != null && this.delegate.isBlocked()) {
         return blocked;
      } else {
         SyncState state = SyncState.getInstance();
         if (state != null) {
            synchronized(state.lock) {
               // same login session and the page still has the snapshot's version
               if (this.userKey == state.token && state.expiryToken != null) {
                  synchronized(NoteRegistry.lock) {
                     NoteEntry entry = this.entryStore.getPage(this.job.title);
                     if (entry != null && entry.syncTime == this.job.created) {
                        blocked = false;
                     }
                  }
               }
            }
         }

         return blocked;
      }
   }
}
