/*
 * Retry button of the link-download error prompt: dismiss() skips the cancel listener, then
 * runSync repeats with the original force flag.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class LinkRetryListener implements
DialogInterface.OnClickListener {
	final LinkTaskCallback parent;

	LinkRetryListener(LinkTaskCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog1, int which) {
		dialog1.dismiss();
		parent.owner.runSync(parent.forceSync);
	}
}
