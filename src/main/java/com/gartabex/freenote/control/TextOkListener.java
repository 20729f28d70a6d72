/*
 * OK of a TextDialog calls TextDialog.doOK, and nothing else happens here.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** OK applies what the dialog shows. */
final class TextOkListener implements DialogInterface.OnClickListener {
	private final TextDialog dialog;

	TextOkListener(TextDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		dialog.doOK();
	}
}
