/*
 * Button handler that cancels the clicked dialog, which then runs any cancel listener registered
 * on it.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelClickListener9 implements DialogInterface.OnClickListener {
	final UrlDialog dialog;
	CancelClickListener9(UrlDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
