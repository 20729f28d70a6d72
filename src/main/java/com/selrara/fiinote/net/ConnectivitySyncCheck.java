package com.selrara.fiinote.net;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

/**
 * Stops automatic sync when a sync is requested, the worker is stopping, auto-sync is off, or the
 * network check fails while syncWifiOnly is set.
 */
final class ConnectivitySyncCheck implements SyncCheck {
    final SyncThread syncThread;

    ConnectivitySyncCheck(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public final boolean isBlocked() {
        if (this.syncThread.syncRequested || !this.syncThread.running || AppSettings.getInstance((Context) null).autoSync == 0) {
            return true;
        }
        if (AppSettings.getInstance((Context) null).syncWifiOnly) {
            FiiNote note = SyncThread.note;
            if (note != null && !CommonUtils.isNetworkAvailable((ConnectivityManager) note.getSystemService("connectivity"), true)) {
                return true;
            }
        }
        return false;
    }
}
