package com.selrara.fiinote.data;

import android.content.Context;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteRegistry;

/** Tells the widget service which sections it may show. */
public final class ServiceHelper {
	private final Context context;

	public ServiceHelper(Context context) {
		this.context = context;
	}

	/**
	 * The lock set on the key (a category without its store) in the store "section", or null when
	 * it is open: the widget then shows its notes.
	 */
	public final String findLocker(String section, String key) {
		return LinkStore.INSTANCE.getLink(section, key);
	}
}
