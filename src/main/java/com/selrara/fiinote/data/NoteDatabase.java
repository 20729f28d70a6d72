/*
 * Keeps only a section name and asks NoteRegistry for that section's store on each call, so counts
 * and lookups follow whatever the registry currently holds.
 */
package com.selrara.fiinote.data;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.data.note.NoteFile;

/** One section's pages, for the widget service. */
public final class NoteDatabase {
	private final String section;

	public NoteDatabase(String section) {
		this.section = section;
	}

	private NotebookManager store() {
		return NoteRegistry.storeOf(section);
	}

	public final void refresh() {
		NoteRegistry.ensureLoaded();
	}

	public final int countPages(String folder) {
		return store().getBookCount(folder);
	}

	public final String getLockerId() {
		return section;
	}

	/** The page open last, or the newest one. */
	public final NoteFile getNote(String key) {
		String name = AppSettings.getInstance(null).curPage;
		NoteEntry e = name == null || name.length() == 0 ? null : store().getPage(name);
		// A null, empty or unknown saved page name falls back to the store's last page under
		// "##all"; the result is null only when that also finds nothing.
		if (e == null) e = store().getLastPage("##all");
		return e == null ? null : new NoteFile(e);
	}
}
