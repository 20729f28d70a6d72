/*
 * Runnable that hides the side panel bar, passing true.
 */
package com.selrara.fiinote.editor;

final class ReloadRunnable implements Runnable {
	final FiiNote note;
	ReloadRunnable(FiiNote note) {
		this.note = note;
	}
	public final void run() {
		note.sidePanel.hideBar(true);
	}
}
