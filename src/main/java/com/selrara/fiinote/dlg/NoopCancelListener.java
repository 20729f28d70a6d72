/*
 * Cancel listener with an empty handler, so cancelling the dialog triggers no further work.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoopCancelListener implements DialogInterface.OnCancelListener {
	final LinkAccountDialog owner;

	NoopCancelListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
