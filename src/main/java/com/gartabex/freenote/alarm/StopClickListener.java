/*
 * The Stop button of the ringing reminder cancels its notification by AlarmConfig.NOTIFICATION_ID,
 * clears the stored ringing dialog and removes the alarm icon. Unlike OptionListener, it opens no
 * settings afterwards.
 */
package com.gartabex.freenote.alarm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.gartabex.freenote.FreeNote;

/** Stops the ringing reminder. */
final class StopClickListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;

	StopClickListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AlarmConfig.NOTIFICATION_ID);
		AlarmConfig.activeDialog = null;
		AlarmConfig.removeAlarmIcon(activity);
	}
}
