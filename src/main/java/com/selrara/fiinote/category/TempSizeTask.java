/*
 * Computes temporary storage in the background and writes a delete-temp label into the panel
 * header. computeTempSize stores NoteRegistry.getTotalSize in panel.lastOpened and returns
 * registry storage plus the image disk cache size. onPostExecute adds that return value to
 * lastOpened, then updates lastSynced, the header text and dirty.
 */
package com.selrara.fiinote.category;

import android.os.AsyncTask;

import com.gartabex.freenote.R;

final class TempSizeTask extends AsyncTask {
	final AsyncLoadStarter owner;

	TempSizeTask(AsyncLoadStarter asyncLoadStarter) {
		owner = asyncLoadStarter;
	}

	private Long computeTempSize() {
		try {
			// This is written on the background thread and read later by onPostExecute on the UI
			// thread.
			owner.panel.lastOpened = com.selrara.fiinote.config.NoteRegistry
					.getTotalSize();
			return com.selrara.fiinote.config.NoteRegistry.getStorageSize()
					+ com.image.loader.DiskCache.INSTANCE.size;
		} catch (Throwable e) {
			return null;
		}
	}

	final protected Object doInBackground(Object[] params) {
		return computeTempSize();
	}

	final protected void onPostExecute(Object result) {
		Long size = (Long) result;
		try {
			if (size != null && size > 0) {
				// A lastOpened of -1 leaves the header and the flags untouched. Otherwise the
				// sizes add up: 3072 stored plus 2048 returned gives 5120, which is shown as 5 KB.
				if (owner.panel.lastOpened != -1) {
					owner.panel.lastSynced = size;
					owner.panel.lastOpened += owner.panel.lastSynced;
					owner.panel.headerText.setText(CategoryHeaderView
							.withIcon(owner.panel.activity.getResources()
									.getDrawable(R.drawable.cbroom),
									(owner.panel.activity
											.getString(R.string.del_temp))
											.replace("%s", ""
													+ owner.panel.lastOpened
													/ 1024)));
					owner.panel.dirty = true;
				}
			} else if (owner.panel.lastOpened != -1) {
				owner.panel.headerText.setText(CategoryHeaderView.withIcon(
						owner.panel.activity.getResources().getDrawable(
								R.drawable.cbroom), (owner.panel.activity
								.getString(R.string.del_temp)).replace("%s", ""
								+ owner.panel.lastOpened / 1024)));
				owner.panel.dirty = owner.panel.lastOpened > 0;
			}
		} catch (Throwable e) {
		}
	}
}
