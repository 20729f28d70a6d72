/*
 * Receives the result of a neighbouring page load and passes it to the view's thread by posting an
 * ApplyLoadedPageRunnable, which reads pageRef and fitWidth back from this listener.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.dispatch.PageLoadListener;
import com.selrara.fiinote.util.ItemRenderer;

final class LoadCompletionListener implements PageLoadListener {
	final PicView view;
	final ItemRenderer pageRef;
	final boolean fitWidth;
	LoadCompletionListener(PicView view, ItemRenderer pageRef, boolean fitWidth) {
		this.view = view;
		this.pageRef = pageRef;
		this.fitWidth = fitWidth;
	}

	/**
	 * A failed load leaves the view on its current page.
	 */
	@Override
	public void onFailed(LoadRequest request, int page) {
	}

	@Override
	public void onLoaded(LoadRequest request, NoteDocument file, int page) {
		// The loaded file is not passed on; the runnable uses view.adjacentNote instead.
		view.post(new ApplyLoadedPageRunnable(this));
	}

}
