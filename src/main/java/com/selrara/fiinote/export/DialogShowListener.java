/*
 * When the preview dialog appears, its preview is loaded first and its listeners are bound after
 * that, in this order.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
	final PreviewDialog dialog;

	DialogShowListener(PreviewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface di) {
		dialog.loadPreview();
		dialog.bindListeners();
	}
}
