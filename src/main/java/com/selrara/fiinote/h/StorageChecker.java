package com.selrara.fiinote.h;

import android.content.Context;

import com.selrara.fiinote.config.NoteRegistry;

/** Loads the note storage before a screen uses it; 0 when it is ready. */
public final class StorageChecker {
	private StorageChecker() {
	}

	public static int check(Context context, boolean allowMigration) {
		return NoteRegistry.initStorage(context, allowMigration);
	}
}
