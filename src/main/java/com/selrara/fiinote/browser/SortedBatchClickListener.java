/*
 * Dialog button handler that passes its sort mode, title and note names to the registry's sorted
 * batch handler. It includes the notebook path only in notebook view (pageType -1) and passes null
 * in other views.
 */
package com.selrara.fiinote.browser;

import android.content.DialogInterface;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;

final class SortedBatchClickListener implements DialogInterface.OnClickListener {
	 final BrowserActivity activity;
	 final NotebookManager sortMode;
	 final String[] names;
	 final String title;

	 SortedBatchClickListener(BrowserActivity activity, NotebookManager sortMode, String title, String[] items) {
      this.activity = activity;
      this.sortMode = sortMode;
      this.title = title;
      this.names = items;
		}

	 @Override
	 public final void onClick(DialogInterface dialog, int which) {
		 // The second argument is always null from this listener.
		 NoteRegistry.handleSortedBatch(activity, null,
	    		  sortMode, (activity.pageType == -1) ? activity.notebookPath : null, title,
	    		  names);
	 }
 }
