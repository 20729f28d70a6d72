/*
 * Button handler that dismisses the clicked dialog, then calls runSync(false) on the stored
 * UrlDialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DismissRefreshListener implements DialogInterface.OnClickListener {
	final UrlDialog dialog;
	DismissRefreshListener(UrlDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.dialog.runSync(false);
	}
}
