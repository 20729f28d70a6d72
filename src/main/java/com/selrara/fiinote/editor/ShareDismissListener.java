package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * The cancel button of the share dialog ends the share.
 */
final class ShareDismissListener implements DialogInterface.OnClickListener {
	final ShareIn share;

	ShareDismissListener(ShareIn share) {
		this.share = share;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		share.finish();
	}
}
