/*
 * The snooze button of the ringing reminder passes the activity to AlarmConfig.snoozeAlarm, and
 * nothing else is done here.
 */
package com.gartabex.freenote.alarm;

import android.content.DialogInterface;

import com.gartabex.freenote.FreeNote;

/** Rings again a few minutes later. */
final class LaterListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;

	LaterListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlarmConfig.snoozeAlarm(activity);
	}
}
