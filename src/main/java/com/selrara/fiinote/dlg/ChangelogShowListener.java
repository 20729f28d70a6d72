/*
 * Applies the shared button styling to the changelog dialog once it is shown, on API 8 and later.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ChangelogShowListener implements DialogInterface.OnShowListener {
	final ChangelogDialog owner;
	ChangelogShowListener(ChangelogDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onShow(DialogInterface dialog) {
		DialogUtils.styleDialogButtons(owner.dialog);
	}
}
