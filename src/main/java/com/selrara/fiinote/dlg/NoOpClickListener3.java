/*
 * Dialog button handler with an empty body, so pressing its button only triggers the AlertDialog's
 * usual dismissal.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoOpClickListener3 implements DialogInterface.OnClickListener {
	final CalendarDialog dialog;

	NoOpClickListener3(CalendarDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog2, int which) {

	}
}
