/*
 * Puts the picked template's title into the name field and closes the picker. The which index fits
 * list because the picker shows nameList, built in the same order.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class TemplateItemClickListener implements DialogInterface.OnClickListener {
	final TemplatePickListener picker;

	TemplateItemClickListener(TemplatePickListener picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		picker.txtName.setText(picker.list[which].title);
		dialog.dismiss();
	}
}
