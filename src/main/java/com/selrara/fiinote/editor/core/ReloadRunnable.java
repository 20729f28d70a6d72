/*
 * Runnable that reloads the current page through the note activity and then reopens that page's
 * link; it does nothing when no page is open.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;

final class ReloadRunnable implements Runnable{
	final NoteSwipeTracker owner;
	ReloadRunnable(NoteSwipeTracker autoTracker){
		owner=autoTracker;
	}
	@Override
	public final void run() {
		if (AppSettings.currentPage != null) {
			owner.note.reloadPage(owner.note.getCurrentPage(),-1,-1,null,-1,false,true);
			LinkStore.openLink(owner.note, AppSettings.currentPage.link);// 重新加载页面
		}
	}
}
