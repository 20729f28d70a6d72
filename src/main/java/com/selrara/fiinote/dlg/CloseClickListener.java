/*
 * Closes the correction preview from its Cancel button without applying anything. Cancelling
 * triggers the preview's cancel listener, which does nothing.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
	private final CorrectionPreviewDialog parent;

	CloseClickListener(
			CorrectionPreviewDialog correctionPreviewDialog) {
		parent = correctionPreviewDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
