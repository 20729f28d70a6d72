/*
 * When the reminder dialog is cancelled, its config view is dropped, as the Cancel button does.
 */
package com.gartabex.freenote.alarm;

import android.content.DialogInterface;

/** The reminder dialog was closed. */
final class CancelListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		AlarmConfig.clearConfigView();
	}
}
