/*
 * A negative-button listener for PasswordDialog that does nothing; bindButtons replaces that
 * button's handling with DismissClickListener.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener{
	final PasswordDialog owner;
	NegativeClickListener(PasswordDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
