/*
 * Negative button of TextInputDialog: it hides the keyboard, then cancels rather than dismisses,
 * so InputCancelListener runs and the callback gets onCancel.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.util.CommonUtils;

final class InputNegativeListener implements DialogInterface.OnClickListener {
	final TextInputDialog owner;
	final EditText editText;

	InputNegativeListener(TextInputDialog aThis, EditText editText) {
		owner = aThis;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(editText);
		dialog.cancel();
	}
}
