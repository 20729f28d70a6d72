/*
 * Dialog button handler whose click only cancels the dialog that raised it; it keeps a reference
 * to the sign-up listener that built it.
 */
package com.selrara.fiinote.editor.stroke;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final SignupClickListener owner;
	CancelClickListener(SignupClickListener owner) {
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
