package com.selrara.fiinote.l;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.h.AppStorage;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

/** File helpers for content that comes in from other apps; see CommonUtils. */
public class FileUtils extends CommonUtils {
	/** Empties a folder. */
	public static void clear(File dir) {
		deleteExcept(dir, null, null);
	}

	/** The path of a file: URI, or null for content that has no file of its own. */
	public static String resolvePath(Context context, Uri uri) {
		return "file".equals(uri.getScheme()) ? uri.getPath() : null;
	}

	public static String queryName(Context context, Uri uri) {
		return getDisplayName(context, uri);
	}

	/** Copies the content under its name into tmp, which Send2PC empties, and returns the copy's path. */
	public static String resolvePathByName(Context context, Uri uri, String name) {
		File copy = copyContentUri(context, new File(new File(AppStorage.getDataDir(), "tmp"), sanitizeFileName(name)), new Intent().setData(uri));
		return copy == null ? null : copy.getAbsolutePath();
	}
}
