package com.selrara.fiinote.global.storage.importer;

import android.content.Context;

import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dialogs.ImageInserter;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.IOException;

/** Makes a new page of a notebook from a picture, such as a rendered template page. */
public final class PageImporter {
	private PageImporter() {
	}

	/**
	 * Writes the picture to a temporary file and inserts it as the page's image; returns the new
	 * page's name, or null when the data is no picture.
	 */
	public static String importImage(Context context, byte[] image, NotebookManager notebook, String folder, long time,
			boolean fromPdf, int width, int height, int rotation) throws IOException {
		if (image == null) return null;
		File temp = new File(PathUtils.getTempPath(), "import_" + time + ".jpg");
		if (!CommonUtils.writeStreamToFile(temp, new java.io.ByteArrayInputStream(image))) throw new IOException(temp.getPath());
		try {
			String path = ImageInserter.insertImage(context, temp, notebook, folder, time, rotation, false, null, null);
			return path == null ? null : CommonUtils.getFileNameFromPath(path);
		} finally {
			temp.delete();
		}
	}
}
