/*
 * Lets an activity bind to a running AlarmService and silence it directly through the binder,
 * undoing its sound, vibration, notification and volume change. Binding happens only while a
 * service instance is alive. If stopAlarm runs before the connection arrives, stopPending makes
 * the connection callback repeat the stop once the binder is set.
 */
package com.selrara.fiinote.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.util.Log;

import com.selrara.fiinote.config.AppSettings;

public final class AlarmController {

	AlarmBinder binder;
	private boolean bound;
	/**
	 * Set when stopAlarm is called while bound but before the binder has arrived;
	 * AlarmServiceConnection checks it.
	 */
	boolean stopPending;

	private final ServiceConnection connection = new AlarmServiceConnection(
			this);
	private final Activity activity;

	public AlarmController(Activity activity) {
		this.activity = activity;
	}

	public final void bindAlarmService() {
		stopPending = false;
		// Skips binding when no service is alive, since BIND_AUTO_CREATE would otherwise create
		// one.
		if (AppSettings.alarmServiceCount != 0) {
			try {
				Intent i = new Intent(activity, AlarmService.class);

				boolean s = activity.bindService(i, connection,
						Context.BIND_AUTO_CREATE);
				if (s) {					
					bound = true;
				}

			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

	}

	public final void stopAlarm() {
		if (binder != null) {
			stopPending = false;
			try {
				AlarmService svc = binder.service;

				svc.handler.removeMessages(1);
				if (svc.notification != null) {
					svc.stopForeground(true);
					svc.notification = null;
				}
				svc.vibrator.cancel();
				if (svc.player != null) {
					svc.player.reset();
				}
				try {
					svc.stopSelf();
				} catch (Exception ee) {
				}

				// -1 means the service left the music volume unchanged, so there is nothing to
				// restore.
				if (binder.service.savedVolume != -1) {
					AudioManager am = (AudioManager) binder.service
							.getSystemService(Context.AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_MUSIC,
							binder.service.savedVolume, 0);
					binder.service.savedVolume = -1;
				}
			} catch (Exception e) {
			}
			binder = null;
			unbindAlarmService();
		} else if (bound) {
			stopPending = true;
			Log.d("FreeNote", "wait for stop");
		}
	}

	public final void unbindAlarmService() {
		this.stopPending = false;
		if (bound) {
			try {
				activity.unbindService(connection);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			bound = false;
		}

	}

}
