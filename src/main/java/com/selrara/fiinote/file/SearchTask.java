/*
 * Task run by the progress dialog. run resets the shared search state and walks external storage.
 * onResult copies the matches under the map's lock, sorts them newest first and shows them.
 */
package com.selrara.fiinote.file;

import android.os.Environment;

import com.selrara.fiinote.dlg.Task;

import java.io.File;
import java.util.Arrays;

final class SearchTask implements Task {
	final String searchText;
	final FileDialog dialog;

	SearchTask(FileDialog dialog,String searchText) {
		this.dialog = dialog;
		this.searchText = searchText;
	}

	private Boolean runSearch(){
		// Resetting the time and count first makes the searchDirectory throttle measure from the
		// start of this search.
		dialog. lastSearchUpdate = System.currentTimeMillis();
		dialog.foundCount = 0;
		synchronized (dialog.foundFiles) {
			dialog.foundFiles
					.clear();
		}
		File dir = Environment.getExternalStorageDirectory();
		dialog.searchDirectory(dir, searchText);
		return true;
	}

	@Override
	public Object run() {
		return runSearch();
	}

	@Override
	public void onResult(Object result) {
		File[] files;
		synchronized (dialog.foundFiles) {
			files = dialog.foundFiles.values()
					.toArray(new File[0]);
		}
		Arrays.sort(files, new ModifiedTimeComparator(dialog));
		dialog.updateList(files);
	}

}
