/*
 * OK stores the dialog's values through doOK, then rebuilds the paints with Theme.initPaints, as
 * the defaults button does after its reset.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

import com.gartabex.freenote.store.Theme;

/** Takes the stroke widths set. */
final class StrokeOkListener implements DialogInterface.OnClickListener {
	private final StrokeDialog dialog;

	StrokeOkListener(StrokeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		dialog.doOK();
		Theme.initPaints();
	}
}
