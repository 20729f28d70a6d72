package com.selrara.fiinote.global;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;

/** Section paths as the template screen reads them; see NoteRegistry. */
public final class FolderUtils {
	private FolderUtils() {
	}

	public static boolean isNotesPath(String path) {
		return NoteRegistry.isNotesPath(path);
	}

	/** The folder part of a section path: "##notes/##a" gives "##a". */
	public static String getFolderName(String path) {
		return NoteRegistry.stripSection(path);
	}

	public static NotebookManager getNotebook(String path) {
		return NoteRegistry.storeOf(path);
	}

	public static boolean isSpecialFolder(String folder) {
		return NoteRegistry.isSpecialFolder(folder);
	}
}
