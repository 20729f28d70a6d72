/*
 * Button handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
