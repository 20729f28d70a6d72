/*
 * Styles the alarm dialog's buttons once it is shown; AlarmDialog uses it on API 8 and later.
 */
package com.selrara.fiinote.alarm;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.DialogUtils;

final class AlarmShowListener implements DialogInterface.OnShowListener {
	final AlarmDialog parent;
	
	AlarmShowListener(AlarmDialog parent) {
		this.parent = parent;
	}
	@Override
	public final void onShow(DialogInterface dialog) {
		DialogUtils.styleDialogButtons(parent.dialog);
	}
}
