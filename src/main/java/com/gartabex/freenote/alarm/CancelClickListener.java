/*
 * The Cancel button of the reminder dialog drops the dialog's config view without calling doOK.
 */
package com.gartabex.freenote.alarm;

import android.content.DialogInterface;

/** Cancel of the reminder dialog. */
final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlarmConfig.clearConfigView();
	}
}
