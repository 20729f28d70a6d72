/*
 * Negative-button handler for the new-notebook dialog. It only hides the soft keyboard from the
 * name field and leaves the field's text as it is.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;

final class ClearNameClickListener implements DialogInterface.OnClickListener {
	final NewBookDialog owner;
	final TextView nameView;

	ClearNameClickListener(NewBookDialog owner, TextView nameView) {
		this.owner = owner;
		this.nameView = nameView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(nameView);
	}
}
