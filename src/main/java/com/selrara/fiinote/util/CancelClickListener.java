/*
 * Dialog button handler that cancels the dialog, so the dialog's cancel listener also runs.
 */
package com.selrara.fiinote.util;

import android.content.DialogInterface;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
