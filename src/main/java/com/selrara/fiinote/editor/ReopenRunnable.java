/*
 * Runnable that reopens the side panel on the current section, passing true for both flags.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.config.AppSettings;

final class ReopenRunnable implements Runnable {

	final FiiNote note;
	ReopenRunnable(FiiNote note) {
		this.note = note;
	}

	public final void run() {

		note.sidePanel.showCategoryAndOpen(AppSettings.currentSection, true, true);
	}
}
