/*
 * Saves the text typed in the correction dialog's body as the chosen replacement, then cancels the
 * dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.core.write.TextCorrection;
import com.selrara.fiinote.util.CommonUtils;

final class ApplyTextClickListener implements DialogInterface.OnClickListener {
	private final CorrectionDialog parent;
	final TextCorrection change;

	ApplyTextClickListener(CorrectionDialog correctionDialog,
			TextCorrection ca) {
		parent = correctionDialog;
		change = ca;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(parent.body);
		String s = parent.body.getText().toString().replace('\uFFFC', ' ')
				.trim();
		// Object replacement characters become spaces. A blank result sets null, which the preview
		// and apply steps treat as no replacement.
		change.replacement = s.length() != 0 ? s : null;
		dialog.cancel();
	}
}
