/*
 * Forwards load results to the view's touchHandler as message 1. The request id goes in arg1,
 * reuseCache as 1 or 0 in arg2, and a NoteDocument in obj. PicViewHandler drops the result if arg1
 * no longer matches the cache sequence.
 */
package com.selrara.fiinote.editor.core;

import android.os.Message;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.dispatch.PageLoadListener;
import com.selrara.fiinote.alarm2.NoteEntry;

final class LoadResultListener implements PageLoadListener {
	
	final PicView view;
	final NoteEntry pageInfo;
	LoadResultListener(PicView view, NoteEntry pageInfo) {
		this.view = view;
		this.pageInfo = pageInfo;
	}

	@Override
	public void onFailed(LoadRequest request, int page) {
		// On failure a NoteDocument is built from the entry's folder, file name and title with a
		// null last argument, so the handler still receives a document for this page.
		view.touchHandler.sendMessage(Message.obtain(view.touchHandler, 1,request.id, request.reuseCache?1:0, new NoteDocument(pageInfo.folder, pageInfo.fileName, pageInfo.title, null)));
	}

	@Override
	public void onLoaded(LoadRequest request, NoteDocument file, int page) {
		view.touchHandler.sendMessage(Message.obtain(view.touchHandler, 1,request.id, request.reuseCache?1:0, file));
	}

}
