package com.selrara.fiinote.util;

/** The helpers under the name some screens use; see CommonUtils. */
public class Utils extends CommonUtils {
	public static java.io.File getFile(String path) {
		return toFile(path);
	}

	public static boolean isImageFile(String name) {
		return getMimeType(name).startsWith("image/");
	}
}
