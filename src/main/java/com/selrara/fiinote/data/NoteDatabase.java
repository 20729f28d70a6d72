package com.selrara.fiinote.data;

import com.selrara.fiinote.alarm2.NoteEntry;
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

	/** The newest page of the category key. */
	public final NoteFile getNote(String key) {
		NoteEntry e = store().getLastPage(key);
		return e == null ? null : new NoteFile(e);
	}
}
