/*
 * Forwards any cancellation of a TextInputDialog, whether by the back key or the negative button,
 * to the callback's onCancel with the dialog's content view.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.view.View;

final class InputCancelListener implements DialogInterface.OnCancelListener {
	final TextInputDialog owner;
	final InputCallback callback;
	final View view;

	InputCancelListener(TextInputDialog aThis, InputCallback callback, View view) {
		owner = aThis;
		this.callback = callback;
		this.view = view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		callback.onCancel(view);
	}
}
