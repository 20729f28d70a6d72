/*
 * Positive button of TextInputDialog: it hides the keyboard, asks the callback to save from the
 * content view, then closes the dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.util.CommonUtils;

final class InputOkListener implements DialogInterface.OnClickListener {
	final TextInputDialog owner;
	final EditText editText;
	final InputCallback callback;
	final View view;

	InputOkListener(TextInputDialog aThis, EditText editText,
			InputCallback callback, View view) {
		owner = aThis;
		this.editText = editText;
		this.callback = callback;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(editText);

		callback.onSave(view);
		// Dismissing rather than cancelling keeps the cancel listener, and so onCancel, from
		// firing after a save.
		dialog.dismiss();
	}
}
