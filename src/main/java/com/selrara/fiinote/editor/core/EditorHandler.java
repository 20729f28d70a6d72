/*
 * Android Handler that reapplies the editor's pending text on each message, but only while the
 * editor is alive and the requested version still equals the current version.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

final class EditorHandler extends Handler{
	final SpanUtils editor;
	EditorHandler(SpanUtils editor) {
		super();
		this.editor = editor;
	}
	@Override
	public final void handleMessage(Message msg){
		if(editor.isAlive()){
			// only apply the latest pending request
			if(editor.requestedVersion==editor.currentVersion)editor.apply(editor.pendingText, editor.requestedVersion, true);
		}
	}	
}
