/*
 * When the network-error prompt from a link download is cancelled, resumes the shared SyncThread
 * and reopens a blank UrlDialog for the same FiiNote.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.net.SyncThread;

final class LinkCancelListener implements DialogInterface.OnCancelListener {
	final LinkTaskCallback parent;
	
	LinkCancelListener(LinkTaskCallback parent) {
		this.parent = parent;
	}
			
	@Override
	public final void onCancel(DialogInterface dialog2) {
		SyncThread.getInstance().resume();
		new UrlDialog(parent.owner.fiiNote, null).show();
	}						
}
