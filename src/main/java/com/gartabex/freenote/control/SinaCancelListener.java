/*
 * Cancelling the login dialog shows the connection error on it and then clears
 * SinaDialog.currentDialog.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

import com.gartabex.freenote.R;

/** Forgets the closed login dialog. */
final class SinaCancelListener implements DialogInterface.OnCancelListener {
	private final SinaDialog dialog;

	SinaCancelListener(SinaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface d) {
		dialog.showErr(R.string.prompt_conn_error);
		SinaDialog.currentDialog = null;
	}
}
