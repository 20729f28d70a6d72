/*
 * Forces a sync through SyncThread, but only when a SyncThread instance exists.
 */
package com.selrara.fiinote.config;

import com.selrara.fiinote.net.SyncThread;

final class ClearCacheTask implements Runnable {
	final NoteDocument note;

	ClearCacheTask(NoteDocument note) {
		this.note=note;
	}

	@Override
	public final void run() {
		if(SyncThread.instance!=null)
			SyncThread.forceSync();
	}
}
