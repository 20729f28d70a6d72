package com.selrara.fiinote.data;

import android.content.Context;

import com.selrara.fiinote.config.PathUtils;

import java.io.File;

/** The folders the widget service reads, under the home folder that PathUtils resolves. */
public final class StoragePaths {
	private StoragePaths() {
	}

	public static void init(Context context) {
		PathUtils.initDirs(context);
	}

	public static String getRootDir() {
		return PathUtils.getHomePath();
	}

	public static String getBackgroundPath() {
		return PathUtils.getBackgroundPath();
	}

	/** Copies of the page backgrounds that the widgets show. */
	public static File getWidgetBgDir() {
		return new File(PathUtils.getHomePath(), "widget_bg");
	}
}
