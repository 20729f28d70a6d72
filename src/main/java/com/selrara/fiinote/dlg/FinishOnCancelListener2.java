/*
 * When the export dialog is cancelled, finishes its activity only if it is a ShareIn, so a
 * share-started screen closes with the dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class FinishOnCancelListener2 implements DialogInterface.OnCancelListener {
	private final PdfExportDialog parent;

	FinishOnCancelListener2(PdfExportDialog pdfExportDialog) {
		parent = pdfExportDialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (parent.activity instanceof ShareIn)
			parent.activity.finish();
	}
}
