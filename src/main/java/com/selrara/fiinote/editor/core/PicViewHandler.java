/*
 * Dispatches the view's messages. Message 1 applies a loaded note, 3 dismisses the current item,
 * and 2 finishes loading and opens the host's context menu. Every message is ignored once the host
 * activity is finishing.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dispatch.ImageCache;

final class PicViewHandler extends Handler {
	final PicView view;
	PicViewHandler(PicView view){
		this.view = view;
	}
	@Override
	public void handleMessage(Message msg) {
		if(this.view.host.isFinishing())
			return;
		if(msg.what == 1){
			// results of outdated load requests are ignored
			if(ImageCache.getInstance().getSequence() == msg.arg1)
				PicView.applyLoadedNote(this.view, (NoteDocument)msg.obj, msg.arg2 == 1);
		}else if(msg.what == 3){
			
			// Exceptions thrown while dismissing are ignored.
			try{
				this.view.dismissItem();
			}catch(Exception ex){}
		}else if(msg.what == 2){
			this.view.onLoadFinished();
			this.view.host.openContextMenu(this.view);
		}
	}
}
