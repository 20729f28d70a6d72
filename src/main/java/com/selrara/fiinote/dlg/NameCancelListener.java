/*
 * Cancel button of NameInputDialog. It hides the soft keyboard from the name field, then cancels
 * the dialog without calling the NameCallback.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.util.CommonUtils;

final class NameCancelListener implements DialogInterface.OnClickListener {

final NameInputDialog owner;
final EditText input;

NameCancelListener(NameInputDialog owner, EditText input) {
	this.owner = owner;
	this.input = input;
}

public final void onClick(DialogInterface dialog, int whichButton) {
	CommonUtils.hideKeyboard(input);
	dialog.cancel();
}
}
