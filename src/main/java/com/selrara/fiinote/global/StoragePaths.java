package com.selrara.fiinote.global;

import com.selrara.fiinote.config.PathUtils;

/** The folders the app keeps its files in, under the home folder that PathUtils resolves. */
public final class StoragePaths {
	public static final StoragePaths INSTANCE = new StoragePaths();

	/** The home folder, for code that has no instance at hand. */
	public static String getRootDir() {
		return PathUtils.getHomePath();
	}

	public final String getBasePath() {
		return PathUtils.getHomePath();
	}

	public final String getNotesPath() {
		return PathUtils.getNotesPath();
	}

	public final String getTempPath() {
		return PathUtils.getTempPath();
	}
}
