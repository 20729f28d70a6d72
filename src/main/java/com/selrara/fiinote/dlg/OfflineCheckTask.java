/*
 * Sync check shared by a background task and its dialog buttons. isBlocked returns true once a
 * button sets cancelled, or when offline is allowed and no network is reported.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

final public class OfflineCheckTask implements SyncCheck {
	private ConnectivityManager connectivityManager;
	public boolean cancelled, offlineAllowed;
	public OfflineCheckTask(Context context, boolean offlineAllowed) {
		connectivityManager = context==null?null:(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.offlineAllowed = offlineAllowed;
		this.cancelled = false;
	}

	@Override
	public boolean isBlocked() {
		// With offlineAllowed false, only the cancelled flag matters, and the network is never
		// queried.
		return cancelled || (offlineAllowed && !CommonUtils.isNetworkAvailable(connectivityManager, offlineAllowed));
	}
}
