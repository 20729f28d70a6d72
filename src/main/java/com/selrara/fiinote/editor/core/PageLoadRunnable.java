/*
 * Wraps a call to view.switchToPage with the page entry, item, scale and fitWidth captured at
 * construction, so the switch runs whenever this runnable is executed, for example after being
 * posted.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.util.ItemRenderer;

final class PageLoadRunnable implements Runnable{
	final PicView view;
	final NoteEntry pageInfo;
	final ItemRenderer pageRef;
	final float scale;
	final boolean fitWidth;
	PageLoadRunnable(PicView view, NoteEntry pageInfo,
			ItemRenderer pageRef, float scale, boolean fitWidth) {
		this.view = view;
		this.pageInfo = pageInfo;
		this.pageRef = pageRef;
		this.scale = scale;
		this.fitWidth = fitWidth;
	}

	@Override
	public void run() {
		view.switchToPage(pageInfo, pageRef, scale, fitWidth);
	}
}
