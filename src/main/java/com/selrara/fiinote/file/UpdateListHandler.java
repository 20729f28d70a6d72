/*
 * Refreshes the FileDialog list from partial search results. It copies foundFiles under its lock,
 * sorts the copy newest first and rebuilds the list. Any exception is swallowed so the refresh
 * does not propagate it.
 */
package com.selrara.fiinote.file;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Arrays;

final class UpdateListHandler extends Handler {
	final FileDialog dialog;
	UpdateListHandler(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			File[] files;
			synchronized (dialog.foundFiles) {
				files = dialog.foundFiles.values().toArray(
						new File[0]);
			}
			Arrays.sort(files, new ModifiedTimeComparator(dialog));

			dialog.updateList(files);
		} catch (Exception e) {
		}

	}
}
