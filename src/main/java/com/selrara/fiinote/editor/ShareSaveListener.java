package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.util.CommonUtils;

/**
 * "Yes" to opening a shared PDF as images: converts its pages; the result comes back on request
 * 3.
 */
final class ShareSaveListener implements DialogInterface.OnClickListener {
	final ShareIn share;

	ShareSaveListener(ShareIn share) {
		this.share = share;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		share.pending = true;
		CommonUtils.saveAndRun(share, new PdfConverter(share, share.sharedPath), true);
	}
}
