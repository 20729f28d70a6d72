/*
 * Handles the export dialog's Cancel button by cancelling, which, unlike dismiss, also runs the
 * dialog's cancel listener.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {
	private final PdfExportDialog parent;

	CancelButtonListener(PdfExportDialog pdfExportDialog) {
		parent = pdfExportDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
