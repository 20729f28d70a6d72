/*
 * Opens the tapped recent page by its ListEntry key and routes by host activity: FiiNote calls
 * scrollView.show with fixed arguments and then openPage, BrowserActivity uses openPageAnimated,
 * and CalendarActivity uses openNoteFile; any other activity ignores the tap.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.commonviews.NoteListAdapter;
import com.selrara.fiinote.editor.FiiNote;

final class RecentPageClickListener implements AdapterView.OnItemClickListener {
	final RecentPagesPanel 
	parent;
	final NoteListAdapter adapter;
	final Activity activity;
	RecentPageClickListener(RecentPagesPanel recentPagesPanel, NoteListAdapter al, Activity activity2) {
		parent=recentPagesPanel;
		adapter=al;
		activity=activity2;
	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The position indexes the same adapter the panel set on the list, so the entry matches
		// the row that was drawn.
		ListEntry le=adapter.getItemAt(arg2);
		if(activity instanceof FiiNote) {
			((FiiNote) activity).scrollView.show(0, false,false,null,false);
			((FiiNote) activity).openPage(
					le.key,
					true,false);
		}
		else if(activity instanceof BrowserActivity) {
			((BrowserActivity)activity).openPageAnimated(le.key);
		}
		else if(activity instanceof CalendarActivity) {
			((CalendarActivity)activity).openNoteFile(le.key);
		}
	}
}
