/*
 * When the brush dialog is cancelled, for example with the back key, this calls its destroy
 * method.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** Forgets the closed brush dialog. */
final class BrushCancelListener implements DialogInterface.OnCancelListener {
	private final BrushDialog dialog;

	BrushCancelListener(BrushDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface d) {
		dialog.destroy();
	}
}
