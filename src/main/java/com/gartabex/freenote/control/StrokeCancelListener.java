/*
 * Cancel of the stroke dialog only dismisses it, leaving the stored widths and smoothing
 * unchanged.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** Keeps the stroke widths. */
final class StrokeCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
