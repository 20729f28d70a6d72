/*
 * Show listener that has the stored UrlDialog style its buttons once the dialog is on screen.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ShowRefreshListener implements DialogInterface.OnShowListener {
	final UrlDialog dialog;
	ShowRefreshListener(UrlDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public final void onShow(DialogInterface dialog) {
		this.dialog.styleButtons();
	}
}
