/*
 * A view click handler for PasswordDialog's negative button. It hides the keyboard and then
 * dismisses the dialog, because once bindButtons runs the button no longer closes the dialog by
 * itself.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class DismissClickListener implements View.OnClickListener{
	final PasswordDialog dialog;
	DismissClickListener(PasswordDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public final void onClick(View v) {
		CommonUtils.hideKeyboard(dialog.passwordInput);
		dialog.dialog.dismiss();
	}
}
