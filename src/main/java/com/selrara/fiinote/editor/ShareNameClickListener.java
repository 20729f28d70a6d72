package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selrara.fiinote.dialogs.ImportHelper;

/**
 * OK on the link-or-text choice: imports just the link (first row) or the whole shared text.
 */
final class ShareNameClickListener implements DialogInterface.OnClickListener {
	final ShareIn share;
	final String url;

	ShareNameClickListener(ShareIn share, String url) {
		this.share = share;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int checked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
		CharSequence text = checked == 0 ? url : share.sharedText;
		ImportHelper.importText(share, null, share.sharedSubject, text, null, null);
	}
}
