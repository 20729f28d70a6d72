/*
 * A neutral-button listener for PasswordDialog that does nothing; bindButtons replaces that
 * button's handling with ForgotPasswordClickListener.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class ForgetButtonClickListener implements DialogInterface.OnClickListener{
	final PasswordDialog owner;
	ForgetButtonClickListener(PasswordDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
