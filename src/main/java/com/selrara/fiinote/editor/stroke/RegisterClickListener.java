/*
 * Dialog button handler that opens the registration dialog, casting the owner's view context to
 * Activity, so that view must live in an Activity.
 */
package com.selrara.fiinote.editor.stroke;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.dlg.RegisterDialog;

final class RegisterClickListener implements DialogInterface.OnClickListener {
	final SignupClickListener owner;
	RegisterClickListener(SignupClickListener owner) {
		this.owner=owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new RegisterDialog((Activity) owner. readmeView. getContext()).show();
	}
}
