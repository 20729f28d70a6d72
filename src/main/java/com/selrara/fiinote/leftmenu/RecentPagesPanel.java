/*
 * Fills the recent_pages list from the AppSettings recent tags, with templates included when
 * asked, and gives the click and long-click listeners the same adapter, so a clear empties the
 * list that clicks read from.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.widget.ListView;

import com.selrara.fiinote.commonviews.NoteListAdapter;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class RecentPagesPanel {

	public RecentPagesPanel(Activity activity,boolean include_templates) {
		ListView lv=(ListView)activity.findViewById(R.id.recent_pages);
		NoteListAdapter nla=new NoteListAdapter(lv.getContext(),
				AppSettings.getInstance(activity).getRecentTags(include_templates));
		lv.setAdapter(nla);
		lv.setOnItemLongClickListener(new RecentPagesLongClickListener(this, activity, nla));
		lv.setOnItemClickListener(new RecentPageClickListener(this, nla, activity));
	}
}
