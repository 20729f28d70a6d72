/*
 * Negative-button handler for the changelog dialog; cancelling fires ChangelogDismissListener,
 * whose onCancel does nothing.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ChangelogCancelListener implements DialogInterface.OnClickListener {
	final ChangelogDialog owner;
	ChangelogCancelListener(ChangelogDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
