/*
 * Button handler that cancels its dialog, which also fires any cancel listener set on it.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelButtonListener2 implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		dialog.cancel();
	}
}
