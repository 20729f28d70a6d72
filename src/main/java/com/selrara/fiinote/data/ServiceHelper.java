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

	/** The lock set on the section, or null when it is open: the widget then shows its notes. */
	public final String findLocker(String section, String key) {
		if (section == null) return null;
		String link = LinkStore.INSTANCE.getLink(section, "");
		return link == null || link.equals(LinkStore.sentinelA) || link.equals(LinkStore.sentinelB) ? null : link;
	}
}
