/*
 * Cache-dialog button handler that saves the checkbox state through AppSettings.setAutoDelAtt and
 * then opens the account-link dialog with mode 0. isChecked is read at click time, so the latest
 * toggle is what gets saved.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckedTextView;

import com.selrara.fiinote.config.AppSettings;

final class SetCheckedClickListener implements DialogInterface.OnClickListener {
	final CacheDialog owner;
	final CheckedTextView checkBox;
	final Activity activity;

	SetCheckedClickListener(CacheDialog owner, CheckedTextView checkBox, Activity activity) {
		this.owner = owner;
		this.checkBox = checkBox;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		AppSettings.setAutoDelAtt(checkBox.isChecked());
		LinkAccountDialog.show(activity, 0);
	}
}
