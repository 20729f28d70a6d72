/*
 * When the preview dialog is cancelled, PreviewDialog.destroy is called on it, the same pattern as
 * the other dialogs' cancel listeners.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** Frees the preview when its dialog closes. */
final class PreviewCancelListener implements DialogInterface.OnCancelListener {
	private final PreviewDialog dialog;

	PreviewCancelListener(PreviewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface d) {
		dialog.destroy();
	}
}
