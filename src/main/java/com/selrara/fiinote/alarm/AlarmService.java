/*
 * Foreground service that plays the alarm; each start intent sets the tone, music-stream volume,
 * vibration, auto-stop timer and notification on the same instance. It counts live instances in
 * AppSettings.alarmServiceCount so AlarmController binds only when one exists, and it exposes
 * itself through AlarmBinder. AlarmHandler and AlarmController, which tear it down, share its
 * player, vibrator, notification, handler and savedVolume.
 */
package com.selrara.fiinote.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.nm.FavNotifier;

public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PathUtils.initDirs(this);
		AppSettings.alarmServiceCount++;
		Log.d("FreeNote", "alarmservice created");
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		notification = FavNotifier.createAlarmNotification(this, null, null,
				false);
		// A notification built without an id puts the service in the foreground at creation;
		// onStart later replaces it per alarm.
		startForeground(1, notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppSettings.alarmServiceCount--;
		if (notification != null) {
			stopForeground(true);
			notification = null;
		}
		Log.d("FreeNote", "alarmservice destroyed");
		handler.removeMessages(1);
		vibrator.cancel();
		if (player != null) {
			// Only onDestroy releases the player; the other stop paths just reset it.
			player.release();
			player = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null)
			return;
		Log.d("FreeNote", "Alarm service started");
		Bundle b = intent.getExtras();

		boolean v = b.getBoolean("VOL");
		boolean vb = b.getBoolean("VIB");
		boolean lt = b.getBoolean("LT");
		String id = b.getString("ID");
		String path = (String) b.get("FILE");
		int ring = b.getInt("RING");
		String tone = b.getString("SND");
		// An empty SND extra, which senders pass for no tone, counts as no tone.
		if (tone != null && tone.length() == 0)
			tone = null;

		if (tone != null) {
			if (player == null) {
				player = new MediaPlayer();
			} else {
				player.reset();
			}
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			if (v) {
				int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Max-volume mode uses the maxVolume percentage, so a stream max of 15 at 80 gives
				// 12.
				int has = max * AppSettings.getInstance(this).maxVolume / 100;
				savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				// savedVolume keeps the prior music volume for AlarmController to restore, or -1
				// when the volume is unchanged.
				if (savedVolume == has)
					savedVolume = -1;
				am.setStreamVolume(AudioManager.STREAM_MUSIC, has,
						AudioManager.FLAG_SHOW_UI);
				Log.d("FreeNote", "Alarm play max");
			} else {
				Log.d("FreeNote", "Alarm play sound");
				int max = am.getStreamMaxVolume(AudioManager.STREAM_RING);
				int cur = am.getStreamVolume(AudioManager.STREAM_RING);
				int max2 = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Otherwise the ring volume is mapped onto the music scale, so ring 5 of 7 with a
				// music max of 15 gives 75/7 = 10.
				int has = cur * max2 / max;
				savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (savedVolume == has)
					savedVolume = -1;
				am.setStreamVolume(AudioManager.STREAM_MUSIC, has,
						AudioManager.FLAG_SHOW_UI);
			}
			try {
				player.setDataSource(this, Uri.parse(tone));
			} catch (Exception ee) {
				// If the tone URI fails, the default ringtone is tried; if that also fails, the
				// player is dropped and playback is skipped.
				try {
					player.setDataSource(this,
							Settings.System.DEFAULT_RINGTONE_URI);
				} catch (Exception ee2) {
					try {
						player.release();
					} catch (Exception eee) {
					}
						
					player = null;
					tone = null;
				}
			}
			if (tone != null) {
				try {
					player.setLooping(true);
					player.prepare();
					player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
					player.start();
				} catch (Exception eee2) {
					try {
						player.release();
					} catch (Exception eee) {
					}
					player = null;
					tone = null;
				}
			}
		} else if (player != null) {
			player.reset();
		}
		if (vb) {
			vibrator.vibrate(AlarmStore.vibrationPattern, 0);
		} else {
			vibrator.cancel();
		}

		// Any earlier auto-stop is cleared; a nonzero RING schedules one after that many minutes,
		// so 3 gives 180000 ms.
		handler.removeMessages(1);
		if (ring != 0) {
			handler.sendMessageDelayed(handler.obtainMessage(1), ring * 60
					* 1000L);
		}

		// The notification is rebuilt only when the alarm id changes, under the same id 1 that
		// startForeground used.
		if (!id.equals(lastId)) {
			lastId = id;
			Notification noti = FavNotifier.createAlarmNotification(this, id,
					path, lt);

			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.notify(1, noti);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// Returns START_NOT_STICKY unless redeliver is true.
		return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	private AlarmBinder binder = new AlarmBinder(this);
	MediaPlayer player;
	Vibrator vibrator;
	Notification notification;
	private String lastId;
	final Handler handler = new AlarmHandler(this);
	int savedVolume = -1;
	private boolean redeliver;

}
