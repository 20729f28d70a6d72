package com.gartabex.freenote;

import android.content.DialogInterface;

/** Leaves the picture as it is. */
final class SketchCancelListener implements DialogInterface.OnClickListener {
	SketchCancelListener(PicView view) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
