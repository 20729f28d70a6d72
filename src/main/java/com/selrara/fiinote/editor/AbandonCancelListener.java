/*
 * Reopens the recording info dialog when the abandon confirmation is cancelled, returning the user
 * to the insert, abandon or resume choice.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class AbandonCancelListener implements DialogInterface.OnCancelListener {
	final AbandonClickListener owner;
	AbandonCancelListener(AbandonClickListener owner) {
		this.owner = owner;
	}
	public final void onCancel(DialogInterface dialog) {
		owner.owner.showInfoDialog();
	}
}
