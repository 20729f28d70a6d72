/*
 * Implements SyncCheck so that a transfer counts as blocked unless the wrapped check allows it and
 * the shared SyncState still holds the very token and host objects captured at construction, with
 * an expiry token set.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.SyncCheck;

final class CertCallback implements SyncCheck {
   final SyncCheck delegate;
   final String token;
   final String customHost;

   CertCallback(SyncCheck delegate, String token, String customHost) {
      this.delegate = delegate;
      this.token = token;
      this.customHost = customHost;
   }

   @Override
   public final boolean isBlocked() {
      // A null delegate counts as not blocked, so only the account test decides.
      if(this.delegate == null || !this.delegate.isBlocked()) {
         SyncState state = SyncState.getInstance();
         if(state != null) {
             synchronized(state.lock) {
                 // Identity comparison: still the same account objects as when created
                 if(this.token == state.token && this.customHost == state.customHost && state.expiryToken != null) {
                     return false;
                 }
             }
         }
      }

      return true;
   }
}
