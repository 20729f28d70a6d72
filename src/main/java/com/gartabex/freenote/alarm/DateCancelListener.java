/*
 * Cancel of the weekday picker only dismisses it, and the given config is not kept.
 */
package com.gartabex.freenote.alarm;

import android.content.DialogInterface;

/** Keeps the weekdays as they were. */
final class DateCancelListener implements DialogInterface.OnClickListener {
	DateCancelListener(AlarmConfig config) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
