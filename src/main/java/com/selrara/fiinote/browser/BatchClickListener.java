/*
 * Dialog button handler that forwards a fixed title and batch of note names to the registry's
 * batch handler. It passes the current notebook path only when the browser shows a notebook
 * (pageType -1).
 */
package com.selrara.fiinote.browser;

import android.content.DialogInterface;

import com.selrara.fiinote.config.NoteRegistry;

final class BatchClickListener implements DialogInterface.OnClickListener {
	 final BrowserActivity activity;
	 final String[] names;
	 final String title;

	 BatchClickListener(BrowserActivity activity, String title, String[] items) {
      this.activity = activity;
      this.title = title;
      this.names = items;
		}

	 @Override
	 public final void onClick(DialogInterface dialog, int which ) {
	    	// Any other page type passes null in place of the notebook path.
	    	NoteRegistry.handleBatch(activity,
	    		  (activity.pageType == -1) ? activity.notebookPath : null,
	    		  title,
	    		  names);
	 }
 }
