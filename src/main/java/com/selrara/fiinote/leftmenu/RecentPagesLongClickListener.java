/*
 * A long press on any row asks to clear the whole recent pages list, not just that row; confirming
 * runs ClearRecentPagesListener against this listener's adapter.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.commonviews.NoteListAdapter;
import com.selrara.fiinote.dlg.DialogUtils;
import com.gartabex.freenote.R;

final class RecentPagesLongClickListener implements AdapterView.OnItemLongClickListener {
	final RecentPagesPanel 
	parent;
	final Activity activity;
	final NoteListAdapter adapter;
	RecentPagesLongClickListener(RecentPagesPanel recentPagesPanel, Activity activity, NoteListAdapter nla) {
		parent=recentPagesPanel;
		this.activity=activity;
		adapter=nla;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> arg0, final View arg1,
			int arg2, long arg3) {
		DialogUtils.showConfirmDialog(activity,R.string.prompt,activity.getString(R.string.recent_pages),R.string.clear, new ClearRecentPagesListener(this));
		// Returning true consumes the long press, so the row's click handler does not also open
		// the page.
		return true;
	}
}
