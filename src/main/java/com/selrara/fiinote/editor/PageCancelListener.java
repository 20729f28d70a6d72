/*
 * Dialog button handler whose click only cancels the dialog it is attached to.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class PageCancelListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	PageCancelListener(FiiNote note) {
		this.note = note;
	}
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
