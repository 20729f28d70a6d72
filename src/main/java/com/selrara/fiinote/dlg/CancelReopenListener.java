/*
 * On cancel, builds a new UrlDialog for the same fiiNote, with null as its second argument, and
 * shows it.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelReopenListener implements DialogInterface.OnCancelListener {
	final UrlDialog dialog;
	CancelReopenListener(UrlDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public final void onCancel(DialogInterface idialog) {
		new UrlDialog(dialog.fiiNote,null).show();
	}
}
