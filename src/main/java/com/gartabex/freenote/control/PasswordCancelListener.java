/*
 * When the password dialog is cancelled, PasswordDialog.destroy is called on it, the same pattern
 * as the other cancel listeners.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** Forgets the closed password dialog. */
final class PasswordCancelListener implements DialogInterface.OnCancelListener {
	private final PasswordDialog dialog;

	PasswordCancelListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface d) {
		dialog.destroy();
	}
}
