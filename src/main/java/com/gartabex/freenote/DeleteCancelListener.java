/*
 * Both constructors ignore their argument, so the same dismiss-only listener serves both the
 * editor and the picture view.
 */
package com.gartabex.freenote;

import android.content.DialogInterface;

/** Keeps the note or picture. */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
	DeleteCancelListener(FreeNote activity) {
	}

	DeleteCancelListener(PicView picView) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
