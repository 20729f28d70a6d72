/*
 * When an EditDialog is cancelled, its destroy is called, as the brush and password cancel
 * listeners do.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** Forgets the closed EditDialog. */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final EditDialog dialog;

	DialogCancelListener(EditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface d) {
		dialog.destroy();
	}
}
