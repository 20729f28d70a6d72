/*
 * A cancel listener for PasswordDialog that takes no action when the dialog is cancelled.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener{
	final PasswordDialog owner;
	EmptyCancelListener(PasswordDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onCancel(DialogInterface arg0) {
	}
}
