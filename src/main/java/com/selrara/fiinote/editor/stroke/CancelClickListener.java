package com.selrara.fiinote.editor.stroke;

import android.content.DialogInterface;

/**
 * Negative button; cancelling is needed because the prompt is not cancelable.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	final SignupClickListener p;
	CancelClickListener(SignupClickListener p) {
		this.p=p;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
