package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * Cancelling the share dialog ends the share.
 */
final class ShareFinishListener implements DialogInterface.OnCancelListener {
	final ShareIn share;

	ShareFinishListener(ShareIn share) {
		this.share = share;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		share.finish();
	}
}
