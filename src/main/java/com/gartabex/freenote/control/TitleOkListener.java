/*
 * OK of the title dialog calls TitleDialog.doOK, which applies what the dialog shows.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** OK applies what the dialog shows. */
final class TitleOkListener implements DialogInterface.OnClickListener {
	private final TitleDialog dialog;

	TitleOkListener(TitleDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		dialog.doOK();
	}
}
