package com.gartabex.freenote;

import android.content.DialogInterface;

/** Closes the question and leaves everything as it is. */
final class SinaLongCancelListener implements DialogInterface.OnClickListener {
	SinaLongCancelListener(FreeNote activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
