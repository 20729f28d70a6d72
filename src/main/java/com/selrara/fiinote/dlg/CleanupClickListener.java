/*
 * Dialog button handler that calls LinkAccountDialog's static cleanup and ignores which dialog or
 * button fired it.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CleanupClickListener implements DialogInterface.OnClickListener {
	final LinkAccountDialog owner;

	CleanupClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LinkAccountDialog.cleanup();
	}
}
