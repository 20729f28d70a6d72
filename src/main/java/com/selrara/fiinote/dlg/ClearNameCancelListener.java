/*
 * Cancel button of the template name dialog. It hides the soft keyboard opened for the name field,
 * and the button click itself closes the dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;

final class ClearNameCancelListener implements DialogInterface.OnClickListener {
	final TemplateDialog owner;
	final TextView txtName;

	ClearNameCancelListener(TemplateDialog aThis, TextView txtName) {
		owner = aThis;
		this.txtName = txtName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(txtName);
	}
}
