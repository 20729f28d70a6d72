/*
 * Cancels the dialog whose button was clicked, whatever the button index.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
