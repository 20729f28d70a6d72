/*
 * Cancel button of the template spinner dialog. It does no extra work, because the button click
 * itself closes the dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SpinnerCancelListener implements DialogInterface.OnClickListener {
	final TemplateSpinnerDialog owner;

	SpinnerCancelListener(TemplateSpinnerDialog aThis) {
		owner = aThis;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
