package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * The link-or-text choice; the list keeps the checked row, which OK then reads.
 */
final class ShareChoiceDialogListener implements DialogInterface.OnClickListener {
	final ShareIn share;
	final String url;

	ShareChoiceDialogListener(ShareIn share, String url) {
		this.share = share;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
