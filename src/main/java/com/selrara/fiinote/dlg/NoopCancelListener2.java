/*
 * Cancel listener for the correction preview that does nothing, so cancelling leaves the text and
 * corrections untouched.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoopCancelListener2 implements DialogInterface.OnCancelListener {
	private final CorrectionPreviewDialog parent;

	NoopCancelListener2(
			CorrectionPreviewDialog correctionPreviewDialog) {
		parent = correctionPreviewDialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
