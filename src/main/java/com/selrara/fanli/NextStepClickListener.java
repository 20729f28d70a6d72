/*
 * A positive-button listener for PasswordDialog that does nothing; bindButtons replaces that
 * button's handling with SubmitClickListener.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class NextStepClickListener implements DialogInterface.OnClickListener{
	final PasswordDialog owner;
	NextStepClickListener(PasswordDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
