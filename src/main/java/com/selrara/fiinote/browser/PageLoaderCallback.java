/*
 * Task whose run builds search results into a new adapter and stores it on the activity. onResult
 * then reads that adapter back, schedules a refresh, applies the notebook's font and resets the
 * list. run must therefore complete before onResult.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.pagecache.SearchHelper;

final class PageLoaderCallback implements Task {
	 final BrowserActivity activity;
	 final TaskProgressDialog pd;

	PageLoaderCallback(BrowserActivity activity, final TaskProgressDialog pd) {
		 this.activity = activity;
		 this.pd = pd;
	 }

	@Override
	public final Object run() {
		PageListAdapter adapter = new PageListAdapter(activity,
				  SearchHelper.buildSearchItems(activity, activity.cache, activity.pageType, activity.queryText, pd),
				  null);
			activity.pageAdapter = adapter;
		return true;
	}

	@Override
	public final void onResult(Object result) {
		  activity.refreshDelayed();
		PageListAdapter adapter = activity.pageAdapter;
		  String nb = activity.notebookPath;
		  // The font name comes from the page info of the current notebook, looked up with its
		  // section stripped.
		  adapter.setTypeface(AppSettings.getTypeface(NoteRegistry.storeOf(nb).getPageInfo(NoteRegistry
					  .stripSection(nb)).fontName));
		activity.resetList();
	}
};
