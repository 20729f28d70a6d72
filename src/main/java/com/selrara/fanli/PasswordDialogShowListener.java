/*
 * A show listener that binds PasswordDialog's button handlers once the dialog is shown, when
 * getButton can return its buttons.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class PasswordDialogShowListener implements DialogInterface.OnShowListener{
	final PasswordDialog dialog;
	PasswordDialogShowListener(PasswordDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public final void onShow(DialogInterface dialog1) {
		dialog.bindButtons();
	}
}
