/*
 * Cancel handler for the sign-in dialog. If a LinkAccountDialog instance is still registered, it
 * runs cleanup and finishes the host when the host is LoginActivity or ShareIn.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.LoginActivity;
import com.selrara.fiinote.editor.ShareIn;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
	final LinkAccountDialog owner;

	LoginCancelListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// With no registered instance, the cancel is ignored, and that includes the activity
		// finish.
		if (LinkAccountDialog.instance == null) return;
		LinkAccountDialog.cleanup();
		if (owner.activity instanceof LoginActivity || owner.activity instanceof ShareIn) {
			owner.activity.finish();
		}
	}
}
