/*
 * Dialog button handler that shows the account-linking dialog through the owner's view context,
 * cast to Activity, with 0 as its second argument.
 */
package com.selrara.fiinote.editor.stroke;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.dlg.LinkAccountDialog;

final class SignInClickListener implements DialogInterface.OnClickListener {
	final SignupClickListener  owner;
	SignInClickListener(SignupClickListener owner) {
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		LinkAccountDialog.show((Activity) owner. readmeView.getContext(),0);
	}
}
