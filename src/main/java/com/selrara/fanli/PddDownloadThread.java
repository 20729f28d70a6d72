/*
 * Downloads pdd.c2 into the given directory on its own thread. The owning cache is called back
 * only when the download returns 0 and the file is non-empty.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import java.io.File;

import com.selrara.fiinote.net.HttpClient;

final class PddDownloadThread extends Thread {

	final RebateCache2 owner;

	PddDownloadThread(final RebateCache2 owner, final File dir) {
		this.dir = dir;
		this.owner = owner;
	}

	final File dir;

	@Override
	public final void run() {
		final byte[] tempBuffer = new byte[10240];
		final File out = new File(this.dir, "pdd.c2");
		if (HttpClient.downloadToFile("https://" + AppSettings.defaultHost + "/fanli/pdd.c2", out, null, null, tempBuffer) == 0) {
			if (out.length() > 0) {
				// This call runs on this worker thread, not on the UI thread.
				this.owner.onDownloadComplete();
			} else {
				// An empty download is deleted; a non-zero result skips both branches and leaves
				// the file alone.
				out.delete();
			}
		}
	}
}
