package com.selrara.fiinote.config;

import com.selrara.fiinote.config.notebook.NotebookInfo;

import java.util.HashMap;

/** The note style of each notebook folder, as the notebooks set it. */
public final class NotebookInfoCache {
	/** The style of a folder that sets none: every field at its global default. */
	public static final NotebookInfo DEFAULT = new NotebookInfo();
	private static final NotebookInfoCache instance = new NotebookInfoCache();
	private final HashMap<String, NotebookInfo> infos = new HashMap<String, NotebookInfo>();

	public static NotebookInfoCache getInstance() {
		return instance;
	}

	public final synchronized void put(String folder, NotebookInfo info) {
		if (info == null) infos.remove(folder);
		else infos.put(folder, info);
	}

	/** The folder's own style, else the parent's, else DEFAULT. */
	public final synchronized NotebookInfo resolve(String folder, NotebookInfo parent) {
		NotebookInfo info = folder == null ? null : infos.get(folder);
		if (info != null) return info;
		return parent != null ? parent : DEFAULT;
	}
}
