/*
 * Done-button handler that clears the inputs, runs cleanup, dismisses the dialog, and finishes a
 * LoginActivity or ShareIn host. Unlike LoginCancelListener, it does not check the static instance
 * first.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.editor.LoginActivity;
import com.selrara.fiinote.editor.ShareIn;

final class LoginDoneClickListener implements View.OnClickListener {
	final LinkAccountDialog owner;

	LoginDoneClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.clearInputs();
		LinkAccountDialog.cleanup();
		owner.dialog.dismiss();
		if (owner.activity instanceof LoginActivity || owner.activity instanceof ShareIn) {
			owner.activity.finish();
		}
	}
}
