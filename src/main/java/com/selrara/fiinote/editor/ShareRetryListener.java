package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * "No" to opening a shared PDF as images: it is imported as a document.
 */
final class ShareRetryListener implements DialogInterface.OnClickListener {
	final ShareIn share;

	ShareRetryListener(ShareIn share) {
		this.share = share;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		share.importSharedContent(false);
	}
}
