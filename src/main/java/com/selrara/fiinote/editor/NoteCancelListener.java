/*
 * Dialog button handler whose click just cancels the dialog it belongs to.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class NoteCancelListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	NoteCancelListener(FiiNote note) {
		this.note = note;
	}
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
