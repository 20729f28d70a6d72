/*
 * Paste action handed to TklLinkParser.lookupTkl by showLinkDialog: when the context is a FiiNote,
 * inserts the stored text through its editor's menu handler, otherwise does nothing.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;

import com.selrara.fiinote.editor.FiiNote;

final class PasteTextRunnable implements Runnable {
	final Context context;
	final String text;
	
	PasteTextRunnable(Context context,String text) {
		this.context = context;
		this.text = text;
	}
	
	@Override
	public final void run() {
		if(context instanceof FiiNote) {
			((FiiNote)context).editor.menuHandler.insertText((CharSequence)text);
		}
	}
}
