/*
 * Stateless button handler that cancels the dialog, so the dialog's cancel listener runs.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
