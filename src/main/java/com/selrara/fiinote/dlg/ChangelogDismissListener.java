/*
 * Cancel listener for the changelog dialog; it takes no action, so cancelling only closes the
 * dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ChangelogDismissListener implements DialogInterface.OnCancelListener {
	final ChangelogDialog owner;
	ChangelogDismissListener(ChangelogDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
