/*
 * Confirm-button handler for the clear-recent-pages dialog: it empties the shared list adapter,
 * tells the list to redraw, then erases the recent pages stored in AppSettings.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;

final class ClearRecentPagesListener implements DialogInterface.OnClickListener {
	final RecentPagesLongClickListener parent;
	ClearRecentPagesListener(RecentPagesLongClickListener recentPagesLongClickListener) {
		parent=recentPagesLongClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.adapter.clear();
		parent.adapter.notifyDataSetChanged();
		AppSettings.clearRecentPages();
	}
}
