package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * The cancel button of the share dialog ends the share.
 */
final class ShareCancelListener implements DialogInterface.OnClickListener {
	final ShareIn share;

	ShareCancelListener(ShareIn share) {
		this.share = share;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		share.finish();
	}
}
