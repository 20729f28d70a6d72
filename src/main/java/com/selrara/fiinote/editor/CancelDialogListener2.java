/*
 * Cancel button of the abandon confirmation; calling cancel() rather than dismiss() fires
 * AbandonCancelListener, which reopens the info dialog.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
	final AbandonClickListener owner;
	CancelDialogListener2(AbandonClickListener owner) {
		this.owner = owner;
	}
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
