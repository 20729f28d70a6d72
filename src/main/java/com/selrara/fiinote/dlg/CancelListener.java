/*
 * Cancel-button handler that cancels the dialog rather than only dismissing it, so any cancel
 * listener on that dialog also runs.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	final HolidayPickerClickListener owner;

	CancelListener(HolidayPickerClickListener aThis) {
		owner = aThis;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
