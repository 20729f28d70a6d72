/*
 * OK of a file browser message only dismisses it, and the given FileDialog is not kept.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** Closes the message. */
final class DialogOkListener implements DialogInterface.OnClickListener {
	DialogOkListener(FileDialog dialog) {
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
	}
}
