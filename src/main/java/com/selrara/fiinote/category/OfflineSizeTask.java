/*
 * Measures, off the UI thread, the bytes taken by the archive store's attachments and writes the
 * result into the panel's footer. computeOfflineSize walks the archive pageList as a linked list
 * of NoteEntry items. For each entry it adds up the sizes of the files directly inside that
 * entry's attachment directory. onPostExecute then picks the footer text from the total.
 */
package com.selrara.fiinote.category;

import android.os.AsyncTask;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.gartabex.freenote.R;

import java.io.File;

final class OfflineSizeTask extends AsyncTask {
	final CacheSizeRunnable owner;

	OfflineSizeTask(CacheSizeRunnable cacheSizeRunnable) {
		owner = cacheSizeRunnable;
	}

	private static Long computeOfflineSize() {
		try {
			long totalSize = 0L;
			NotebookManager arNotes = NoteRegistry.getArchiveStore();
			NoteEntry item = (NoteEntry) arNotes.pageList.head;
			// Only the entries listed directly in each directory are summed; nothing is walked
			// recursively.
			while (item != null) {
				File path = new File(NoteDocument.getAttachmentDir(
						item.folder, item.fileName));
				if (path.exists()) {
					File[] files = path.listFiles();
					// listFiles returns null for a non-directory or on an I/O error, and such
					// entries add nothing.
					if (files != null) {
						for (File file : files) {
							totalSize += file.length();
						}
					}
				}
				item = ((NoteEntry) item.next);
			}
			return totalSize;
		} catch (Throwable t) {
			return null;
		}
	}

	final protected Object doInBackground(Object[] params) {
		return computeOfflineSize();
	}

	final protected void onPostExecute(Object result) {
		Long s = (Long) result;
		try {
			// A positive total shows the delete-offline text with the size in whole KB, so 5000
			// bytes shows as 4. Zero or null shows the cache management label instead.
			if (s != null && s > 0) {
				owner.panel.footerText.setText(CategoryHeaderView.withIcon(
						owner.panel.activity.getResources().getDrawable(
								R.drawable.crestore), (owner.panel.activity
								.getString(R.string.del_offline)).replace("%s",
								"" + s / 1024)));
			} else {
				owner.panel.footerText.setText(CategoryHeaderView
						.withIcon(owner.panel.activity.getResources()
								.getDrawable(R.drawable.crestore),
								owner.panel.activity
										.getString(R.string.cache_management)));
			}
		} catch (Throwable t) {
		}
	}
}
