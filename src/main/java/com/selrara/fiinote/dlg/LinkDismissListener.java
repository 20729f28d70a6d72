/*
 * OK button of the link-download error prompt: it cancels instead of dismissing, so
 * LinkCancelListener still runs and reopens the UrlDialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class LinkDismissListener implements DialogInterface.OnClickListener {
    final LinkTaskCallback parent;
    
    LinkDismissListener(LinkTaskCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog1, int which) {
		dialog1.cancel();
	}
}
