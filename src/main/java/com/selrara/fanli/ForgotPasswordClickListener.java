/*
 * A click handler for PasswordDialog's neutral button. It hides the keyboard and opens the
 * password recovery page on the default host from the dialog's activity, without dismissing the
 * dialog.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

final class ForgotPasswordClickListener implements View.OnClickListener{
	final PasswordDialog dialog;
	ForgotPasswordClickListener(PasswordDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public final void onClick(View v) {
		CommonUtils.hideKeyboard(dialog.passwordInput);
		CommonUtils.openUrl(dialog.activity, "https://"+AppSettings.defaultHost+"/index.jsp#/forgot");
	}
}
