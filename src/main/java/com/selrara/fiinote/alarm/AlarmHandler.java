/*
 * Handles the auto-stop message (what 1) that AlarmService schedules after the ring duration. It
 * drops the foreground notification, stops vibration, resets the player without releasing it, and
 * stops the service.
 */
package com.selrara.fiinote.alarm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AlarmHandler extends Handler {
	final AlarmService service;

	AlarmHandler(AlarmService service) {
		super();
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		Log.d("FreeNote","auto stopped");
		
		if (service.notification != null) {
			service.stopForeground(true);
			service.notification = null;
		}
		
		service.vibrator.cancel();
		if (service.player != null) {
			service.player.reset();
		}
		try {
			service.stopSelf();
		} catch (Exception ee) {
		}
	}
}
