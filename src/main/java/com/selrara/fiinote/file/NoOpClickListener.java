/*
 * Dialog button listener that does nothing, so pressing the button only lets the dialog close.
 */
package com.selrara.fiinote.file;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final FileDialog dialog;
	NoOpClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
