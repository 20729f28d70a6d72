/*
 * Share button handler for ExportedFileDialog. It starts the chooser through shareFile with the
 * stored type, subject and files, then cancels the dialog.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

final class ShareClickListener implements DialogInterface.OnClickListener {
	final ExportedFileDialog dlg;
	final Activity activity;
	final String mime;
	final String shareTitle;
	final ArrayList files;
	ShareClickListener(final ExportedFileDialog dlg, final Activity activity, final String mime,
			final String shareTitle, final ArrayList files) {
		this.dlg = dlg;
		this.activity = activity;
		this.mime = mime;
		this.shareTitle = shareTitle;
		this.files = files;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		ExportedFileDialog.shareFile(activity, mime, shareTitle, files);
		// Cancelling rather than dismissing means that, with finishOnCancel set, the activity also
		// finishes after sharing.
		dialog.cancel();
	}
}
