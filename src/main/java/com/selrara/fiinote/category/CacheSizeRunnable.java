/*
 * Starts a background OfflineSizeTask that recomputes the panel's offline-attachment size each
 * time it runs.
 */
package com.selrara.fiinote.category;

final class CacheSizeRunnable implements Runnable {
	final CategoryPanel panel;

	CacheSizeRunnable(CategoryPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		new OfflineSizeTask(this).execute(new Long[0]);
	}
}
