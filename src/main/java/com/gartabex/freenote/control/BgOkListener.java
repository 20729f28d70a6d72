/*
 * OK of the background dialog hands the choice made on its buttons to BgDialog.doOK.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** OK applies what the dialog shows. */
final class BgOkListener implements DialogInterface.OnClickListener {
	private final BgDialog dialog;

	BgOkListener(BgDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		dialog.doOK();
	}
}
