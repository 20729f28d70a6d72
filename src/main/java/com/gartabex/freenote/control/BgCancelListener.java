package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** Closes the dialog without a change. */
final class BgCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
