package com.selrara.fiinote.data;

import android.content.Context;

import com.selrara.fiinote.config.NoteRegistry;

/** Tells the widget service which sections it may show. */
public final class ServiceHelper {
	private final Context context;

	public ServiceHelper(Context context) {
		this.context = context;
	}

	/** The section when it can be shown with the key, else null: the trash is never shown. */
	public final String findLocker(String section, String key) {
		if (section == null || key == null) return null;
		return NoteRegistry.isTrashSection(section) ? null : section;
	}
}
