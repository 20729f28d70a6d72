/*
 * Cancels the reminder notification by its fixed id, clears the stored ringing dialog and then
 * opens the reminder settings dialog for the activity.
 */
package com.gartabex.freenote.alarm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.gartabex.freenote.FreeNote;

/** Stops the ringing and opens the reminder settings of the note. */
final class OptionListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;

	OptionListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AlarmConfig.NOTIFICATION_ID);
		// Cleared before showDialog, the same step StopClickListener takes, so no reference to the
		// closed ringing dialog remains.
		AlarmConfig.activeDialog = null;
		AlarmConfig.showDialog(activity);
	}
}
