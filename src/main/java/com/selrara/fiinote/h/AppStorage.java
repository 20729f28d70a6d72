package com.selrara.fiinote.h;

import android.content.Context;

import com.selrara.fiinote.config.PathUtils;

import java.io.File;

/** The app's own data folder: the home folder that PathUtils resolves. */
public final class AppStorage {
	private AppStorage() {
	}

	public static void prepare(Context context) {
		PathUtils.initDirs(context);
		getDataDir().mkdirs();
	}

	public static File getDataDir() {
		return new File(PathUtils.getHomePath());
	}
}
