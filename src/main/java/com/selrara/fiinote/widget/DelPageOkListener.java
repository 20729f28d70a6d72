/*
 * Confirm handler for DelPage. It finds the note for page.host in the store under
 * AppSettings.dataRoot and deletes it through DelPage.deletePage. It then makes the returned path
 * the current page, refreshes this widget and closes.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.NoteEntry;

final class DelPageOkListener implements View.OnClickListener {
	final DelPage page;

	DelPageOkListener(DelPage delPage) {
		page = delPage;
	}

	@Override
	public final void onClick(View paramView) {
		// The returned instance is discarded; the call runs before AppSettings.dataRoot is read on
		// the next line.
		AppSettings.getInstance(page);
		NoteEntry cur = NoteRegistry.findNote(page.host, NoteRegistry.storeOf(AppSettings.dataRoot));
		if (cur == null) {
			page.finish();
		} else {
			String section = NoteRegistry.sectionOfNote(cur);
			String nextPagePath = DelPage.deletePage(page, cur, section, NoteRegistry.isTrashSection(section));
			// A null result skips every settings and widget update below and only closes the
			// screen.
			if (nextPagePath == null) {
				page.finish();
			} else {
				AppSettings.setCurPage(nextPagePath);
				AppSettings.curPageLoaded = false;
				// If the widget was showing the deleted page, its path is reset to empty and saved
				// under pageId.
				if (page.host.equals(page.config.pagePath)) {
					page.config.pagePath = "";
					WidgetConfigure.saveSettings(page, page.pageId, page.config);
				}
				WidgetUpdater.updateWidgets(page, new int[] { page.pageId }, false, null);
				page.finish();
			}
		}
	}
}
