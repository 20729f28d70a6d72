package com.selrara.fiinote.data;

import android.content.Context;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.data.note.NoteFile;
import com.selrara.fiinote.storage.notes.SyncState;

/** The note store as the widget service reads it; a section ("##notes/", ...) is a database. */
public final class NoteManager {
	private NoteManager() {
	}

	public static NoteFile findNote(String id, Object hint) {
		NoteEntry e = NoteRegistry.findNoteWithFallback(id, null, false);
		return e == null ? null : new NoteFile(e);
	}

	public static NoteDatabase getDatabase(String section) {
		return new NoteDatabase(section == null ? "##notes/" : NoteRegistry.baseSectionOf(section));
	}

	/** The category's key within its store, as locks are kept under it. */
	public static String getKey(String section) {
		return section == null ? "" : NoteRegistry.stripSection(section);
	}

	public static String getFolderKey(NoteFile note) {
		return note.folder;
	}

	public static String getFolderTitle(Context context, String folder) {
		return NoteRegistry.sectionPath(context, folder);
	}

	/** 0 when the notes can be read, else the storage's error code. */
	public static int getSyncState(Context context, boolean allowMigration) {
		if (NoteRegistry.getNotesStore() == null) return NoteRegistry.initStorage(context, allowMigration);
		return SyncState.getInstance() == null ? 13 : 0;
	}
}
